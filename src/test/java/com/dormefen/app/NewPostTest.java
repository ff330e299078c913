/*
 * Runs the posting flow end to end against the test server's store. DeviceMedia writes photos and
 * videos to external storage and to a media store; the "+" button opens PickerActivity, and the
 * test walks its fragment stack (grid, EditFragment, PostFragment, ProductListFragment) by
 * clicking views and settling the main looper until the expected step is on top. The upload is
 * queued through JobIntentService: KeptJobs records the queued intents, so the test can run
 * FileUploadService's work by reflection and then check the stored post and fetch every uploaded
 * URL. setUp grants storage, installs the media and binds the session to a store customer;
 * tearDown clears posts and products and restores the customer type that sellerWithProduct
 * changes. Other tests cover selection limits, album filtering, unreadable files, reloading on
 * resume, re-created fragment views, the total video length and tag formatting.
 */
package com.dormefen.app;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormefen.app.manager.DataManager;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.network.aws.FileUploadService;
import com.dormefen.app.view.EditFragment;
import com.dormefen.app.view.PostFragment;
import com.dormefen.app.view.ProductListFragment;
import com.dormefen.app.view.adapters.MediaGridAdapter;
import com.dormefen.app.webview.WebviewFragment;
import com.dormefen.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: "+" on the main tabs, picking, editing and posting, up to the post on the server and the feed reload. */
@Config(shadows = {NewPostTest.KeptJobs.class, DeviceMedia.PlatformImages.class})
public class NewPostTest extends AppTestBase {
    // setUp gives DataManager this session and looks up the store's customer for the same session,
    // so the post is made as that customer.
    static final String SESSION = "issue6-poster";
    DeviceMedia media;
    Store.Customer me;

    /** Keeps the work given to JobIntentService, which Robolectric's job scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The list is static and shared by every test, which is why setUp clears it; each enqueue
         * adds one intent.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            // Delegates after recording so the scheduler still returns its usual result.
            return super.enqueue(job, item);
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted up front, so "+" opens the picker directly instead of first
        // requesting permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = DeviceMedia.install();
        DataManager.getInstance(app).setSessionId(SESSION);
        // tearDown sets this customer's type back, because sellerWithProduct changes it on the
        // shared store object.
        me = server.store.customerForSession(SESSION);
        KeptJobs.work.clear();
    }

    @After
    public void tearDown() {
        server.store.posts.clear();
        server.store.products.clear();
        // Undoes the seller type set by sellerWithProduct so later tests start from the same
        // customer.
        me.customerType = "01";
    }

    /** Lets the main looper run, with its clock, until the condition holds. */
    public static void settle(BooleanSupplier condition) {
        // Each round advances the main looper's clock by 100 ms and runs what fell due, so delayed
        // posts, bottom-sheet animations and background results can arrive before the condition is
        // tested again.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // RecyclerView binds children only after measure and layout, so the list is laid out at
        // 1080 by 4000 px first; only attached children are searched, and a position outside them
        // gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder.getLayoutPosition() == position) return holder;
        }
        return null;
    }

    static MediaGridAdapter.MyViewHolder tile(PickerActivity picker, int position) {
        return (MediaGridAdapter.MyViewHolder) row(picker.getMediaFragment().getView().findViewById(R.id.imageGrid), position);
    }

    /** The picker as "+" on the main tabs opens it, with the device's media in its grid. */
    static PickerActivity openPicker(MainActivity main, int tiles) {
        // The click starts the picker for a result, and that same intent builds the PickerActivity
        // under test.
        main.findViewById(R.id.mainAddButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        // tiles counts the camera tile ahead of the media, so three media items on the device give
        // 4; both the adapter and the photo list must reach the count.
        settle(() -> {
            RecyclerView grid = picker.getMediaFragment().getView().findViewById(R.id.imageGrid);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == tiles && picker.getPhotoList().size() == tiles;
        });
        return picker;
    }

    static int get(String url) throws Exception {
        // Reads only the HTTP status of a GET; the body is never read.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** Opens the product list from the post, picks its one product or none, and completes it. */
    private static void pickProducts(PickerActivity picker, PostFragment post, View opener, boolean pick) {
        opener.performClick();
        // Both the fragment and its view must exist before its list can be looked up.
        settle(() -> picker.getFmStack().peek() instanceof ProductListFragment && picker.getFmStack().peek().getView() != null);
        RecyclerView products = picker.getFmStack().peek().getView().findViewById(R.id.productListRecyclerview);
        // The seller has one product on the server, so the list settles at one row.
        settle(() -> products.getAdapter().getItemCount() == 1);
        if (pick) row(products, 0).itemView.findViewById(R.id.itemProductListLayout).performClick();
        // Completing returns to the same PostFragment instance, which is checked by identity.
        picker.getFmStack().peek().getView().findViewById(R.id.addInfoNext).performClick();
        settle(() -> picker.getFmStack().peek() == post);
    }

    /** Makes the poster a seller (customer type 03) with one product of the given name on the server. */
    Store.Product sellerWithProduct(String name) {
        me.customerType = "03";
        // The product gets a fresh id from the store and is filed under that id, so the product
        // list loads it for this customer.
        Store.Product product = new Store.Product();
        product.customerId = me.customerId;
        product.PRODUCT_ID = server.store.newProductId();
        product.PRODUCT_NAME = name;
        server.store.products.put(product.PRODUCT_ID, product);
        return product;
    }

    @Test
    public void newPostUploadsMediaAndRegistersPostThenFeedReloads() throws Exception {
        Store.Product product = sellerWithProduct("Mug");
        // Two photos go in bucket 1 "Camera" and a 20 s video in bucket 2 "Movies"; each file
        // added is newer than the one before, so the grid lists the video first.
        media.photo("a.jpg", 1600, 1200, 1, "Camera");
        media.photo("b.gif", 200, 100, 1, "Camera");
        media.video("c.mp4", 20000, 1920, 1080, 2, "Movies");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feed WebView is kept so its reload count can be compared after the upload.
        WebView feed = ((WebviewFragment) main.getFmStack().peek()).getView().findViewById(R.id.tabWebview);
        PickerActivity picker = openPicker(main, 4);

        // camera tile first, then the newest; the video shows its length
        assertEquals(0, picker.getPhotoList().get(0).getMediaType());
        // Tile 1 holds the newest item, c.mp4, and its 20000 ms show as "0:20".
        assertEquals("0:20", tile(picker, 1).getDurationLabel().getText().toString());

        // the album sheet filters the grid to the "Movies" album
        RecyclerView albums = picker.findViewById(R.id.bottomSheetRecyclerview);
        View sheet = picker.getSupportFragmentManager().findFragmentById(R.id.pickerAlbumFragment).getView();
        picker.findViewById(R.id.pickerAlbumSelectionTextView).performClick();
        settle(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        // The sheet lists all media plus the two albums; row 2 is "Movies".
        assertEquals(3, albums.getAdapter().getItemCount());
        row(albums, 2).itemView.performClick();
        settle(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals("Movies", ((TextView) picker.findViewById(R.id.pickerAlbumSelectionTextView)).getText().toString());
        // Filtered to "Movies", the grid has the camera tile and the one video.
        assertEquals(2, ((RecyclerView) picker.getMediaFragment().getView().findViewById(R.id.imageGrid)).getAdapter().getItemCount());
        // The video is picked first; back in all, a.jpg (tile 3) and then b.gif (tile 2) are
        // picked, so b.gif shows order 3 and the post's media order is video, a.jpg, b.gif.
        tile(picker, 1).getCheckbox().performClick();
        picker.findViewById(R.id.pickerAlbumSelectionTextView).performClick();
        settle(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        row(albums, 0).itemView.performClick();
        tile(picker, 3).getCheckbox().performClick();
        tile(picker, 2).getCheckbox().performClick();
        assertEquals("3", tile(picker, 2).getOrderNumber().getText().toString());

        picker.findViewById(R.id.pickerNextButton).performClick();
        settle(() -> picker.getFmStack().peek() instanceof EditFragment && picker.getFmStack().peek().getView() != null);
        picker.getFmStack().peek().getView().findViewById(R.id.addInfoNext).performClick();
        settle(() -> picker.getFmStack().peek() instanceof PostFragment && picker.getFmStack().peek().getView() != null);
        PostFragment post = (PostFragment) picker.getFmStack().peek();
        // The post step receives the three picked items in the order they were picked.
        assertEquals(3, post.getPhotoList().size());
        ((EditText) post.getView().findViewById(R.id.postMsgEdittext)).setText("Hello sea");
        ((EditText) post.getView().findViewById(R.id.postTagEdittext)).setText("sea sky ");

        // The product area shows because the poster was made a seller.
        assertEquals(View.VISIBLE, post.getView().findViewById(R.id.postProductMainLayout).getVisibility());
        View productButton = post.getView().findViewById(R.id.postProductButton);
        pickProducts(picker, post, productButton, true);
        // reopened from the post's list and completed with none picked, the post has no products
        RecyclerView onPost = post.getView().findViewById(R.id.postProductRecyclerView);
        // Reopening from the product row on the post and completing with nothing picked empties
        // the post's products and shows the add-product button again.
        pickProducts(picker, post, row(onPost, 0).itemView.findViewById(R.id.itemPostProductLayout), false);
        assertTrue(post.getProductList().isEmpty());
        assertEquals(View.VISIBLE, productButton.getVisibility());
        pickProducts(picker, post, productButton, true);
        // Completing the post queues the upload and finishes the picker.
        post.getView().findViewById(R.id.addInfoNext).performClick();
        assertTrue(picker.isFinishing());

        // the queued work runs in FileUploadService
        assertEquals(1, KeptJobs.work.size());
        FileUploadService service = Robolectric.buildService(FileUploadService.class).create().get();
        // onHandleWork is protected in JobIntentService, so it is called by reflection on a
        // created service with the recorded intent.
        Method work = FileUploadService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, KeptJobs.work.get(0));
        // Idling delivers the posting-start broadcast, which shows the progress bar on the main
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar progress = main.findViewById(R.id.mainTopProgressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        int reloads = shadowOf(feed).getReloadInvocations();
        // The reload count taken before the wait must grow once the upload finishes and the bar
        // hides.
        settle(() -> progress.getVisibility() == View.GONE && shadowOf(feed).getReloadInvocations() > reloads);

        assertEquals(1, server.store.posts.size());
        Store.Post stored = server.store.posts.values().iterator().next();
        assertEquals("A", stored.postType);
        assertEquals("Hello sea", stored.contents);
        // The trailing space in "sea sky " leaves two tags with no empty one.
        assertEquals(Arrays.asList("sea", "sky"), stored.tags);
        assertEquals("1", stored.products.get(product.PRODUCT_ID));
        assertEquals(3, stored.media.size());
        // The first picked item, the video, is stored first with a converted movie URL; the photos
        // are stored as images under post/.
        assertEquals("V", stored.media.get(0).POST_TYPE);
        assertTrue(stored.media.get(0).MOVIE_URL.startsWith(Const.URL_AWS_SERVER_VIDEO + "convert/"));
        assertTrue(stored.media.get(1).IMAGE_URL.startsWith(Const.URL_AWS_SERVER_IMAGE + "post/"));
        // the photo was cropped to the edit view's near-square shape, then scaled to 780 wide (uncropped: 780x585)
        assertEquals("780", stored.media.get(1).MEDIA_WIDTH);
        // The height check shows the crop happened, since an uncropped scale would give only 585.
        assertTrue(Integer.parseInt(stored.media.get(1).MEDIA_HEIGHT) > 700);
        assertTrue(stored.media.get(2).IMAGE_URL.endsWith(".gif"));
        for (Store.Media m : stored.media) {
            // Every uploaded file and its thumbnail must be fetchable from the server, with the
            // query string cut off.
            assertEquals(200, get((m.MOVIE_URL + m.IMAGE_URL).split("\\?")[0]));
            assertEquals(200, get(m.THUMBNAIL_URL.split("\\?")[0]));
        }
        // The post's thumbnail is its first media's thumbnail.
        assertEquals(stored.media.get(0).THUMBNAIL_URL, stored.thumbnailUrl);
    }

    @Test
    public void selectionKeepsToItsLimitAndRenumbersOrder() throws Exception {
        // Five photos plus the camera tile give six tiles; tile 1 is e.jpg, the newest, and tile 5
        // is a.jpg.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg"}) media.photo(name, 300, 300, 1, "Camera");
        PickerActivity picker = openPicker(Robolectric.buildActivity(MainActivity.class).setup().get(), 6);
        List<GalleryData> list = picker.getPhotoList();

        // single pick: a second pick replaces the first
        picker.findViewById(R.id.pickerSelectOptionButton).performClick();
        tile(picker, 1).getCheckbox().performClick();
        tile(picker, 2).getCheckbox().performClick();
        assertEquals(Arrays.asList(false, false, true, false, false, false), selected(list));

        // three at most: the rest are locked until one is dropped; order numbers follow the picking order
        picker.findViewById(R.id.pickerSelectOptionButton).performClick();
        // Switching back to multi pick clears every selection.
        assertEquals(Arrays.asList(false, false, false, false, false, false), selected(list));
        tile(picker, 3).getCheckbox().performClick();
        tile(picker, 1).getCheckbox().performClick();
        tile(picker, 5).getCheckbox().performClick();
        // After three picks the limit is reached: the unpicked tile 2 hides its checkbox and list
        // entry 4 is disabled, while the picked entry 5 stays enabled.
        assertEquals(View.INVISIBLE, tile(picker, 2).getCheckboxLayout().getVisibility());
        assertTrue(!list.get(4).isEnabled() && list.get(5).isEnabled());
        assertEquals("2", tile(picker, 1).getOrderNumber().getText().toString());
        // Dropping tile 3 unlocks the other tiles, and the remaining picks renumber in picking
        // order, so tile 1 becomes 1 and tile 5 becomes 2.
        tile(picker, 3).getCheckbox().performClick();
        assertTrue(list.get(2).isEnabled() && list.get(4).isEnabled());
        assertEquals("1", tile(picker, 1).getOrderNumber().getText().toString());
        assertEquals("2", tile(picker, 5).getOrderNumber().getText().toString());
        assertEquals("", tile(picker, 3).getOrderNumber().getText().toString());
    }

    static List<Boolean> selected(List<GalleryData> list) {
        List<Boolean> flags = new ArrayList<>();
        // The flags follow the photo list's order, with the camera entry at index 0.
        for (GalleryData d : list) flags.add(d.isSelected());
        return flags;
    }

    /** Picks the album in the given row of the album sheet (row 0 is all). */
    static void showAlbum(PickerActivity picker, int row) {
        View sheet = picker.getSupportFragmentManager().findFragmentById(R.id.pickerAlbumFragment).getView();
        picker.findViewById(R.id.pickerAlbumSelectionTextView).performClick();
        settle(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        // Row 0 of the sheet is all media, and the rest follow as the sheet lists them.
        row(picker.findViewById(R.id.bottomSheetRecyclerview), row).itemView.performClick();
        settle(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Test
    public void albumTilesServeTheirNextPhotoWholeAndSinglePickSpansAlbums() throws Exception {
        media.photo("a.jpg", 300, 300, 1, "Camera");
        media.photo("c.jpg", 300, 300, 2, "Other");
        // m.jpg is the newest Camera photo; it is replaced by a directory with the same modified
        // time, so its media row still matches while the file cannot be decoded.
        File unreadable = media.photo("m.jpg", 300, 300, 1, "Camera");
        long time = unreadable.lastModified();
        // In all media the tiles are camera, m.jpg, c.jpg and a.jpg.
        assertTrue(unreadable.delete() && unreadable.mkdir() && unreadable.setLastModified(time));
        PickerActivity picker = openPicker(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);

        // the unreadable photo's tile is disabled; "Other"'s photo then takes that tile, in multi and single pick
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) picker.findViewById(R.id.pickerSelectOptionButton).performClick();
            showAlbum(picker, 0);
            settle(() -> !tile(picker, 1).getImage().isEnabled());
            showAlbum(picker, 2);
            assertTrue(tile(picker, 1).getImage().isEnabled());
            assertEquals(View.VISIBLE, tile(picker, 1).getCheckboxLayout().getVisibility());
        }

        // single pick: a pick in "Other" replaces the one made in all
        showAlbum(picker, 0);
        // Tile 3 is a.jpg; picking c.jpg in "Other" then moves the single pick to index 2 and
        // clears index 3.
        tile(picker, 3).getCheckbox().performClick();
        showAlbum(picker, 2);
        tile(picker, 1).getCheckbox().performClick();
        assertEquals(Arrays.asList(false, false, true, false), selected(picker.getPhotoList()));
    }

    @Test
    public void aPhotoSavedMeanwhileJoinsTheGridOnReturn() throws Exception {
        media.photo("a.jpg", 300, 300, 1, "Camera");
        // The picker is built directly, without the intent from the main screen, and the one photo
        // plus the camera tile gives two entries.
        ActivityController<PickerActivity> screen = Robolectric.buildActivity(PickerActivity.class).setup();
        PickerActivity picker = screen.get();
        settle(() -> picker.getPhotoList().size() == 2);
        File b = media.photo("b.jpg", 300, 300, 1, "Camera");
        RecyclerView grid = picker.getMediaFragment().getView().findViewById(R.id.imageGrid);
        RecyclerView.Adapter<?> before = grid.getAdapter();
        // Pause and resume make the picker reload the media store; a new adapter shows that the
        // reload ran, and b.jpg, now the newest, sits right after the camera tile.
        screen.pause().resume();
        settle(() -> grid.getAdapter() != before);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(b.getPath(), picker.getPhotoList().get(1).getPhotoUri());
    }

    /** What a back stack does to a step: its view is made again while the step stays. */
    static void remake(PickerActivity picker, Fragment step) {
        // Each transaction is committed immediately, so the view is destroyed and made again while
        // the same fragment instance stays on the stack.
        picker.getSupportFragmentManager().beginTransaction().detach(step).commitNow();
        picker.getSupportFragmentManager().beginTransaction().attach(step).commitNow();
    }

    static RecyclerView.Adapter<?> listOf(Fragment step, int id) {
        return ((RecyclerView) step.getView().findViewById(id)).getAdapter();
    }

    @Test
    public void stepsMadeAgainShowTheirLists() throws Exception {
        // The seller's one product gives the product step a row to show.
        sellerWithProduct("");
        media.photo("a.jpg", 300, 300, 1, "Camera");
        PickerActivity picker = openPicker(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
        tile(picker, 1).getCheckbox().performClick();
        picker.findViewById(R.id.pickerNextButton).performClick();
        // The wait also covers the edit step receiving its gallery data, since the view alone does
        // not mean the list is filled.
        settle(() -> picker.getFmStack().peek() instanceof EditFragment && ((EditFragment) picker.getFmStack().peek()).getGalleryData() != null);
        EditFragment edit = (EditFragment) picker.getFmStack().peek();
        remake(picker, edit);
        // The clock advances 200 ms after the view is made again, before the edit lists are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, edit.getEditLayoutList().size());
        assertEquals(1, listOf(edit, R.id.editRecyclerview).getItemCount());

        edit.getView().findViewById(R.id.addInfoNext).performClick();
        settle(() -> picker.getFmStack().peek() instanceof PostFragment && picker.getFmStack().peek().getView() != null);
        PostFragment post = (PostFragment) picker.getFmStack().peek();
        remake(picker, post);
        assertEquals(1, listOf(post, R.id.postRecyclerview).getItemCount());
        // The post's product list must have an adapter even with no products picked.
        assertTrue(listOf(post, R.id.postProductRecyclerView) != null);
        post.getView().findViewById(R.id.postProductButton).performClick();
        settle(() -> picker.getFmStack().peek() instanceof ProductListFragment && picker.getFmStack().peek().getView() != null);
        Fragment products = picker.getFmStack().peek();
        settle(() -> listOf(products, R.id.productListRecyclerview).getItemCount() == 1);
        remake(picker, products);
        // After the product view is made again, the test waits for its adapter to return and then
        // expects the same one row.
        settle(() -> listOf(products, R.id.productListRecyclerview) != null);
        assertEquals(1, listOf(products, R.id.productListRecyclerview).getItemCount());
    }

    @Test
    public void aPostTileWhoseImageFailedShowsTheNextPhotoClear() throws Exception {
        File photo = media.photo("a.jpg", 300, 300, 1, "Camera");
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class).setup().get();
        ArrayList<GalleryData> list = new ArrayList<>();
        list.add(new GalleryData());
        // The post step gets a path to a file that does not exist, so its image fails and the tile
        // is disabled.
        list.get(0).setPhotoUri(new File(photo.getParent(), "gone.jpg").getPath());
        picker.movePostView(list);
        settle(() -> picker.getFmStack().peek() instanceof PostFragment && picker.getFmStack().peek().getView() != null);
        PostFragment post = (PostFragment) picker.getFmStack().peek();
        RecyclerView photos = post.getView().findViewById(R.id.postRecyclerview);
        settle(() -> !row(photos, 0).itemView.findViewById(R.id.image).isEnabled());

        list.get(0).setPhotoUri(photo.getPath());
        // Rebinding the same row with a readable photo must clear the failed state, both enabled
        // and at full alpha.
        post.changeData(list);
        ImageView image = row(photos, 0).itemView.findViewById(R.id.image);
        assertTrue(image.isEnabled());
        assertEquals(1f, image.getAlpha(), 0f);
    }

    @Test
    public void videosLongerThanTheLimitTogetherStayInThePicker() throws Exception {
        // The grid lists c.mp4 (40 s) at tile 1, b.mp4 (30 s) at tile 2 and a.mp4 (22 s) at tile
        // 3.
        media.video("a.mp4", 22000, 640, 360, 1, "Camera");
        media.video("b.mp4", 30000, 640, 360, 1, "Camera");
        media.video("c.mp4", 40000, 640, 360, 1, "Camera");
        PickerActivity picker = openPicker(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);
        tile(picker, 1).getCheckbox().performClick();
        tile(picker, 2).getCheckbox().performClick();
        // 40 s plus 30 s is 70 s, over the limit, so an error dialog shows and no step is pushed.
        picker.findViewById(R.id.pickerNextButton).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(picker.getString(R.string.dialog_error_video_duration_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentTextview)).getText().toString());
        assertTrue(picker.getFmStack().isEmpty());

        // 40 s + 22 s is just the limit
        tile(picker, 2).getCheckbox().performClick();
        tile(picker, 3).getCheckbox().performClick();
        picker.findViewById(R.id.pickerNextButton).performClick();
        settle(() -> picker.getFmStack().peek() instanceof EditFragment);
    }

    @Test
    public void tagWordsGetHashesUpToThirty() {
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class).setup().get();
        ArrayList<GalleryData> list = new ArrayList<>();
        list.add(new GalleryData());
        // A post step with one empty item is enough to reach the tag field.
        picker.movePostView(list);
        settle(() -> picker.getFmStack().peek() instanceof PostFragment && picker.getFmStack().peek().getView() != null);
        EditText tags = picker.getFmStack().peek().getView().findViewById(R.id.postTagEdittext);

        // Each word followed by a space or newline gets one hash, double spaces collapse, a word
        // already hashed is not doubled, and the unfinished last word "mo" stays bare.
        tags.setText("sea  sky #sun\nwind mo");
        assertEquals("#sea #sky #sun #wind mo", tags.getText().toString());
        StringBuilder words = new StringBuilder();
        for (int i = 1; i <= 35; i++) words.append("w").append(i).append(' ');
        // 35 words, each followed by a space, are cut at 30, so the text ends with the thirtieth
        // tag and splits into 30 words.
        tags.setText(words);
        assertTrue(tags.getText().toString().endsWith("#w29 #w30 "));
        assertEquals(30, tags.getText().toString().split(" ").length);
    }
}
