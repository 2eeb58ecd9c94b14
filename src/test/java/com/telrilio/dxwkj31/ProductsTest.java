/*
 * Drives the specialty list, the search screen and the static demo list under Robolectric, and
 * checks each grid against the local shop server's own reply to the same query. expected fetches
 * the reference names straight from goods_list, shown reads them back out of the grid's adapter,
 * and waitForGrid runs the main looper until the two lists are equal in order. select lets a
 * spinner change reach its listener before the next step. Taps on cells are checked through the
 * intent the screen started.
 */
package com.telrilio.dxwkj31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 31: the specialty list, the search and the static demo list. */
public class ProductsTest extends ShopTestCase {

    /** The names the grid holds, in order. */
    private static List<String> shown(GridView grid) {
        // Each adapter item is a Map whose "text" key holds the goods name; a non-Map item would
        // fail the cast.
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) ((Map<?, ?>) adapter.getItem(i)).get("text"));
        }
        return names;
    }

    /** The names of the server's goods_list for these parameters. */
    private List<String> expected(String... params) throws Exception {
        // Parameters come as key/value pairs and are posted to act=goods&op=goods_list; names are
        // collected in the server's order, so the grid must keep that order to compare equal.
        JSONArray list = call("act=goods&op=goods_list", params).getJSONArray("goods_list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("goods_name"));
        }
        return names;
    }

    private static void waitForGrid(GridView grid, List<String> names) {
        // An empty expected list would already equal an empty grid before any reply arrived, so
        // the wait would pass without proving anything.
        assertTrue(!names.isEmpty());
        // List.equals compares order and length, so a missing, extra or duplicated row keeps the
        // wait going until the 10 s timeout fails it.
        waitUntil(() -> shown(grid).equals(names));
    }

    /** Picks a spinner item the way a tap on it does, and lets the selection reach the listener. */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        // The condition is true at once, so this is a single idle pass of the main looper, which
        // runs the selection callback that setSelection posted.
        waitUntil(() -> true);
    }

    private static Intent list(String type) {
        // The "type" extra picks the list variant: "0" here, and "1", "2" and "3" in the type test
        // below.
        return new Intent(context(), TechanListActivity.class).putExtra("techanChandi", "特产")
                .putExtra("gc_id", "1057").putExtra("type", type);
    }

    @Test
    public void specialtyListRequeriesBySpinnersAndOpensTheProduct() throws Exception {
        TechanListActivity activity = start(TechanListActivity.class, list("0"));
        View root = activity.getWindow().getDecorView();
        GridView grid = activity.findViewById(R.id.techan_gridview);
        assertEquals("特产", text(root, R.id.techan_title));
        // The opening query uses the intent's gc_id with orderkey 1.
        waitForGrid(grid, expected("gc_id", "1057", "orderkey", "1"));
        // A fresh cell is inflated for row 0, and its three text views must show the map's "text",
        // "text2" and "text3" values.
        View cell = grid.getAdapter().getView(0, null, grid);
        Map<?, ?> first = (Map<?, ?>) grid.getAdapter().getItem(0);
        assertEquals(first.get("text"), text(cell, R.id.text));
        assertEquals(first.get("text2"), text(cell, R.id.text2));
        assertEquals(first.get("text3"), text(cell, R.id.text3));

        Spinner category = activity.findViewById(R.id.techan_pinlei);
        Spinner district = activity.findViewById(R.id.techan_diqu);
        Spinner sort = activity.findViewById(R.id.techan_paixu);
        // Both spinners fill from replies: the category must reach 9 entries, and the district
        // must have more than 2 so that index 2 below exists.
        waitUntil(() -> category.getAdapter().getCount() == 9 && district.getAdapter().getCount() > 2);
        assertEquals("米粉", category.getAdapter().getItem(1));
        select(category, 1);
        // Choosing category 1 swaps gc_id to 1161 and keeps orderkey 1.
        waitForGrid(grid, expected("gc_id", "1161", "orderkey", "1"));
        // Sort position 3 maps to orderkey 3, and the chosen category is kept.
        select(sort, 3);
        List<String> byPrice = expected("gc_id", "1161", "orderkey", "3");
        waitForGrid(grid, byPrice);
        // This pins the seed data: in the orderkey 3 list, the second-last name is this one.
        assertEquals("干切米粉500g", byPrice.get(byPrice.size() - 2));
        assertEquals("桂林", district.getAdapter().getItem(2));
        select(district, 2);
        // A district choice queries by dist_id alone; the expected parameters carry no gc_id or
        // orderkey.
        waitForGrid(grid, expected("dist_id", "2"));

        int last = grid.getAdapter().getCount() - 1;
        Map<?, ?> row = (Map<?, ?>) grid.getAdapter().getItem(last);
        // Tapping the last cell opens the product detail with that row's goods_id in the "gc_id"
        // extra and its name in "techanName".
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        Intent detail = nextStarted(activity);
        assertEquals(ProDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(row.get("goods_id"), detail.getStringExtra("gc_id"));
        assertEquals(row.get("text"), detail.getStringExtra("techanName"));
    }

    @Test
    public void spinnersShowTheirEntriesAndTheGridOnlyTheLastChoice() throws Exception {
        TechanListActivity activity = start(TechanListActivity.class, list("0"));
        GridView grid = activity.findViewById(R.id.techan_gridview);
        Spinner category = activity.findViewById(R.id.techan_pinlei);
        Spinner sort = activity.findViewById(R.id.techan_paixu);
        Spinner district = activity.findViewById(R.id.techan_diqu);
        // The spinners themselves, not only their adapters, take the classes and districts.
        waitUntil(() -> category.getCount() == 9 && district.getCount() > 2);
        waitForGrid(grid, expected("gc_id", "1057", "orderkey", "1"));
        // The sort is changed before the category's goods have come.
        category.setSelection(1, false);
        select(sort, 3);
        // The pause gives any earlier reply time to land; the grid must still end on gc_id 1161
        // with orderkey 3.
        Thread.sleep(500);
        waitForGrid(grid, expected("gc_id", "1161", "orderkey", "3"));
    }

    @Test
    public void typeListsBestSellersNewArrivalsOrPromotions() throws Exception {
        GridView grid = start(TechanListActivity.class, list("1")).findViewById(R.id.techan_gridview);
        // Type "1" lists the same orderkey 1 query as the default.
        waitForGrid(grid, expected("gc_id", "1057", "orderkey", "1"));
        grid = start(TechanListActivity.class, list("2")).findViewById(R.id.techan_gridview);
        // Type "2" asks for orderkey 5.
        waitForGrid(grid, expected("gc_id", "1057", "orderkey", "5"));
        grid = start(TechanListActivity.class, list("3")).findViewById(R.id.techan_gridview);
        List<String> promoted = expected("gc_id", "1057", "orderkey", "1", "goods_commend", "1");
        // The promoted list is shorter than the plain one, so the two can be told apart.
        assertTrue(promoted.size() < expected("gc_id", "1057", "orderkey", "1").size());
        waitForGrid(grid, promoted);
    }

    @Test
    public void searchShowsMatchesOrTheHintAndTheFallbackList() throws Exception {
        SearchActivity activity = start(SearchActivity.class, new Intent(context(), SearchActivity.class)
                .putExtra("techanChandi", "特产").putExtra("gc_id", "1057"));
        View root = activity.getWindow().getDecorView();
        GridView grid = activity.findViewById(R.id.techan_gridview);
        EditText keyword = activity.findViewById(R.id.search_con);
        // The search screen shows its search bar and hides the category spinner.
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_q).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.techan_pinlei).getVisibility());
        click(root, R.id.search_bt);
        // Searching with an empty keyword only shows this toast.
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        keyword.setText("螺蛳粉");
        click(root, R.id.search_bt);
        List<String> matches = expected("keyword", "螺蛳粉");
        waitForGrid(grid, matches);
        for (String name : matches) {
            // Every returned name contains the keyword, and the hint stays hidden while there are
            // matches.
            assertTrue(name, name.contains("螺蛳粉"));
        }
        assertEquals(View.GONE, root.findViewById(R.id.tishi).getVisibility());

        keyword.setText("榴莲");
        click(root, R.id.search_bt);
        // A keyword with no matches falls back to the gc_id 1057, orderkey 1 list and shows a
        // non-empty hint.
        waitForGrid(grid, expected("gc_id", "1057", "orderkey", "1"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tishi).getVisibility());
        assertTrue(text(root, R.id.tishi).length() > 0);

        Map<?, ?> row = (Map<?, ?>) grid.getAdapter().getItem(0);
        // A tap on a fallback row opens the detail with that row's goods_id.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent detail = nextStarted(activity);
        assertEquals(ProDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(row.get("goods_id"), detail.getStringExtra("gc_id"));
    }

    @Test
    public void searchShowsOnlyTheGoodsOfTheLastSearch() throws Exception {
        SearchActivity activity = start(SearchActivity.class, new Intent(context(), SearchActivity.class)
                .putExtra("techanChandi", "特产").putExtra("gc_id", "1057"));
        View root = activity.getWindow().getDecorView();
        GridView grid = activity.findViewById(R.id.techan_gridview);
        EditText keyword = activity.findViewById(R.id.search_con);
        // The reference matches are fetched before the search, so the server holds the same data
        // for both.
        List<String> matches = expected("keyword", "螺蛳粉");
        keyword.setText("螺蛳粉");
        click(root, R.id.search_bt);
        waitForGrid(grid, matches);
        // Pressed twice in quick succession: the grid empties at once, then shows one set of matches.
        click(root, R.id.search_bt);
        // Each press clears the grid at once, before any reply.
        assertEquals(0, grid.getCount());
        click(root, R.id.search_bt);
        // The pause lets both replies arrive; an appended second set would make the list longer
        // and fail the equality.
        Thread.sleep(500);
        waitForGrid(grid, matches);
        // A search while the fallback list of one without matches is still on its way.
        keyword.setText("榴莲");
        click(root, R.id.search_bt);
        // The hint showing means the no-match branch has run while its fallback list request may
        // still be pending; the next search's matches must be what stays.
        waitUntil(() -> root.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);
        keyword.setText("螺蛳粉");
        click(root, R.id.search_bt);
        Thread.sleep(500);
        waitForGrid(grid, matches);
    }

    @Test
    public void staticListOpensTheProductDetail() {
        ProListActivity activity = start(ProListActivity.class, new Intent(context(), ProListActivity.class)
                .putExtra("techanChandi", "特产"));
        GridView grid = activity.findViewById(R.id.techan_gridview);
        // The demo list has 8 fixed entries and makes no server call.
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent detail = nextStarted(activity);
        assertEquals(ProDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 carries the fixed goods id "200".
        assertEquals("200", detail.getStringExtra("gc_id"));
        ProDetailActivity product = start(ProDetailActivity.class, detail);
        // The detail screen takes its title from the intent right away; the toast below comes only
        // after its server request replies.
        assertEquals("饼饼饼饼饼饼", text(product.getWindow().getDecorView(), R.id.pro_detail_title));
        waitForToast("商品不存在");
    }
}
