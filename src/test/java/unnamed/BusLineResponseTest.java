/*
 * Feeds a bundled asset and two bad bodies to BusLineResponse.parseResponse and checks the valid
 * flag and the categories it fills. The first test reads the asset through ResUtil from the
 * application context, which is why it runs under Robolectric. It also checks that the first
 * group's code resolves to a drawable. The second test shows that a result of "false" leaves valid
 * unset and adds no groups, even though categorys holds one. It also shows that a body that is not
 * JSON leaves valid false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nordafen.library.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusLineResponseTest {

    @Test
    public void moreCategoriesAssetParsesIntoGroupsWithIconsAndItems() {
        Application app = RuntimeEnvironment.getApplication();
        String content = ResUtil.readStringFromAsets(app, "arround_search_from_more_cache");
        BusLineResponse response = new BusLineResponse();
        response.parseResponse(content.getBytes());

        assertTrue(response.valid);
        assertEquals(6, response.categories.size());
        ResultGroup food = response.categories.get(0);
        assertEquals("美食", food.title);
        assertEquals(4, food.type);
        // the group's icon names a drawable of the app
        assertNotEquals(0, ResUtil.getResourceByReflect(app, food.code));
        RouteItem first = food.items.get(0);
        assertEquals("美食", first.displayName);
        assertEquals("餐饮服务", first.searchName);
        assertEquals("hot", first.tipsIconType);
        assertEquals(1, first.columns);
        // Every item in every group must have a positive column count, not just the first item
        // checked above.
        for (ResultGroup group : response.categories) {
            for (RouteItem item : group.items) {
                assertTrue(item.columns > 0);
            }
        }
    }

    @Test
    public void aFailedResultIsNotValidAndAddsNothing() {
        BusLineResponse response = new BusLineResponse();
        // The body does carry a category with an empty item list, so the empty result below comes
        // from the false result and not from missing data.
        response.parseResponse("{\"result\":\"false\",\"categorys\":[{\"items\":[]}]}".getBytes());
        assertFalse(response.valid);
        assertEquals(0, response.categories.size());
        // The same response object is reused, and valid is still false after the unparsable body.
        response.parseResponse("not json".getBytes());
        assertFalse(response.valid);
    }
}
