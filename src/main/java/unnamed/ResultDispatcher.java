/*
 * Passes a search result and its parameters to a callback: onFailure when fallback is true,
 * otherwise onSuccess. A null callback means nothing is called.
 */
package unnamed;

public class ResultDispatcher
{

	public interface ResultCallback
	{
		public void onSuccess(SearchResultHolder result, PoiSearchUrlWrapper params);

		public void onFailure(SearchResultHolder result, PoiSearchUrlWrapper params);
	}

	public static void dispatch(ResultCallback callback, SearchResultHolder result, PoiSearchUrlWrapper params, boolean fallback)
	{
		if (callback != null)
		{
			if (fallback)
			{
				callback.onFailure(result, params);
			}
			else
			{
				callback.onSuccess(result, params);
			}
		}
	}
}
