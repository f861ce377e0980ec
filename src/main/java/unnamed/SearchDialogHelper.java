/*
 * Shows and hides a single LoadingDialog for a fragment, and offers static helpers for
 * straight-line distance, distance text and keyword highlighting. The dialog is created with the
 * fragment's activity on the first show call and reused afterwards. Each show call resets its
 * message, cancelability and cancel listener. Because both show methods share one dialog, a later
 * call replaces the earlier message instead of opening a second dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

public class SearchDialogHelper {

    private LoadingDialog dialog;

    private NodeFragment fragment;

    public SearchDialogHelper(NodeFragment fragment) {
        this.fragment = fragment;

    }

    public void showLoading(String msg) {
        String message = null;
        // Null or empty text gives the default loading message; otherwise "..." is appended, so
        // "保存" becomes "保存...". This dialog cannot be cancelled.
        if (msg == null || "".equals(msg)) {
            message = "正在加载...";
        } else {
            message = msg + "...";
        }
        if (dialog == null) {
            // The constructor message matters only on creation; setMessage below refreshes it
            // whenever the dialog is reused.
            dialog = new LoadingDialog(fragment.getActivity(), message, "");
        }
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    public void showSearching(String msg) {
        String message = null;
        if (msg == null || "".equals(msg)) {
            message = "正在搜索";
        } else {
            // The keyword is wrapped in double quotes. Unlike showLoading, this dialog can be
            // cancelled, and cancelling runs only the empty listener.
            message = "正在搜索\"" + msg + "\"";
        }
        if (dialog == null) {
            dialog = new LoadingDialog(fragment.getActivity(), message, "");
        }
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    public void dismissDialog() {
        // Does nothing until a show call has created the dialog; after dismissal the instance is
        // kept for reuse.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 计算两点之间的距离
     */
    public static double distanceMeters(final double startLatitude,
            final double startLongitude, final double endLatitude,
            final double endLongitude) {

        // All four coordinates must be strictly positive; a zero or negative value in any of them
        // returns 0 without measuring.
        if (startLatitude > 0 && startLongitude > 0 && endLatitude > 0
                && endLongitude > 0) {
            float[] results = new float[1];
            // Location.distanceBetween writes the distance in meters into results[0] as a float,
            // which is widened to double on return.
            Location.distanceBetween(startLatitude, startLongitude, endLatitude,
                    endLongitude, results);
            if (results != null && results.length > 0) {
                return results[0];
            }
            return 0;
        }
        return 0;
    }

	/*
     * 距离格式化,
	 * for example, convert 100 to '100米', 1345 to '1.3公里', 1045 to '1公里'
	 * 
	 * value : 米
	 */

    public static String formatDistance(final int value) {
        int a = 1000;
        // Values below 1000, including negatives, are printed as whole meters, for example 999
        // gives "999米".
        if (value < a) {
            return value + "米";
        } else {
            int temp = value / a;
            int b = 100;
            // Tenths are truncated, not rounded: 1999 gives 1 and 999 / 100 = 9, so "1.9公里"; 2050
            // has 0 tenths and gives "2公里".
            int tempb = value % a / b;
            String str = "" + temp;
            if (tempb > 0) {
                str += "." + tempb + "公里";
            } else {
                str += "公里";
            }
            return str;
        }

    }

    public static SpannableString highlightText(final String text,
            final String keyword) {
        // Only the first occurrence of keyword is colored, using R.color.search_red.
        SpannableString result = new SpannableString(text);
        try {
            if (keyword == null) {
                return result;
            }
            if (text.contains(keyword)) {
                int start = text.indexOf(keyword);
                int end = start + keyword.length();
                // An empty keyword passes contains but gives start 0 and end 0, so the end > 0
                // check adds no span.
                if (start >= 0 && end > 0 && start < end) {
                    result.setSpan(
                            new ForegroundColorSpan(MapApplication.getContext()
                                    .getResources()
                                    .getColor(R.color.search_red)), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            // Any failure while styling is logged, and the text is returned without the color
            // span.
            ErrorLogger.log(e);
        }
        return result;
    }
}
