/*
 * Checks the photo picker's preview screen and its camera tile. setUp grants storage and camera
 * permissions, installs DeviceMedia to supply device photos, and signs in with NewPostTest's
 * session. The preview test selects photos from the grid and from preview pages, then checks that
 * the picker shows the same choices after it resumes. Two camera tests go from the camera tile
 * either to the in-app CameraFragment, when the shadow CameraManager reports lenses, or to the
 * system camera intent when it reports none, and check that the taken photo reaches EditFragment.
 * Another builds CameraFragment2 without camera permission and taps its buttons.
 */
package com.dormefen.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.dormefen.app.manager.DataManager;
import com.dormefen.app.media.model.GalleryData;
import com.dormefen.app.utils.CMediaUtils;
import com.dormefen.app.view.CameraFragment;
import com.dormefen.app.view.CameraFragment2;
import com.dormefen.app.view.EditFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static com.dormefen.app.NewPostTest.settle;
import static com.dormefen.app.NewPostTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the picker's preview pages; job 18: the camera tile, to the in-app camera or the system camera. */
public class PreviewAndCameraTest extends AppTestBase {
    DeviceMedia media;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        media = DeviceMedia.install();
        DataManager.getInstance(app).setSessionId(NewPostTest.SESSION);
    }

    /**
     * Each preview page has its own fragment, so the button is looked up afresh after every page
     * change, waiting until the current page's fragment and its view exist.
     */
    static Button selectButtonOf(PreviewActivity preview) {
        ViewPager pager = preview.findViewById(R.id.previewViewPager);
        settle(() -> ((PreviewActivity.ViewPagerAdapter) pager.getAdapter()).getItemFragment(pager.getCurrentItem()) != null
                && ((PreviewActivity.ViewPagerAdapter) pager.getAdapter()).getItemFragment(pager.getCurrentItem()).getView() != null);
        return ((PreviewActivity.ViewPagerAdapter) pager.getAdapter()).getItemFragment(pager.getCurrentItem())
                .getView().findViewById(R.id.previewSelectButton);
    }

    @Test
    public void previewPagesOverPickerMediaAndSelectsWithinThreshold() throws Exception {
        // Four photos fill tiles 1 to 4; tile 0 is the camera tile, which is why the picker's list
        // below holds five entries.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) media.photo(name, 300, 300, 1, "Camera");
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class,
                new Intent(app, PickerActivity.class)).setup();
        PickerActivity picker = controller.get();
        settle(() -> picker.getPhotoList().size() == 5);
        picker.findViewById(R.id.pickerSelectOptionButton).performClick();
        picker.findViewById(R.id.pickerSelectOptionButton).performClick();
        // Tiles 1 and 2 are checked in the grid, taking order numbers 1 and 2.
        tile(picker, 1).getCheckbox().performClick();
        tile(picker, 2).getCheckbox().performClick();

        // Tapping a photo's image, not its checkbox, opens the preview on that photo.
        tile(picker, 3).getImage().performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Tile 3 is the third of four photos, because the camera tile is not counted.
        assertEquals("3/4", ((TextView) preview.findViewById(R.id.previewTitleTextview)).getText().toString());
        selectButtonOf(preview).performClick();
        // The preview's numbering continues the grid's, so this photo becomes number 3.
        assertEquals("3", selectButtonOf(preview).getText().toString());

        // a fourth is refused at the threshold of three
        ((ViewPager) preview.findViewById(R.id.previewViewPager)).setCurrentItem(3);
        assertEquals("4/4", ((TextView) preview.findViewById(R.id.previewTitleTextview)).getText().toString());
        selectButtonOf(preview).performClick();
        // An empty label means the photo stays unselected.
        assertEquals("", selectButtonOf(preview).getText().toString());

        // dropping the first renumbers the others
        ((ViewPager) preview.findViewById(R.id.previewViewPager)).setCurrentItem(0);
        // Unselects photo a, the first page, which held number 1: b moves from 2 to 1 and c from 3
        // to 2, which is checked on page 2.
        selectButtonOf(preview).performClick();
        ((ViewPager) preview.findViewById(R.id.previewViewPager)).setCurrentItem(2);
        assertEquals("2", selectButtonOf(preview).getText().toString());
        preview.findViewById(R.id.previewCloseButton).performClick();
        assertTrue(preview.isFinishing());

        // Pausing and resuming the picker brings in the selections made in the preview.
        controller.pause().resume();
        List<GalleryData> list = picker.getPhotoList();
        // List index 0 is the camera entry, so indexes 1 to 3 are photos a, b and c: a was
        // dropped, and b and c stay selected as 1 and 2.
        assertTrue(!list.get(1).isSelected() && list.get(2).isSelected() && list.get(3).isSelected());
        assertEquals("1", tile(picker, 2).getOrderNumber().getText().toString());
        assertEquals("2", tile(picker, 3).getOrderNumber().getText().toString());
    }

    /**
     * The shadow CameraManager needs characteristics with LENS_FACING set to tell the lenses
     * apart.
     */
    static CameraCharacteristics facing(int lens) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, lens);
        return c;
    }

    @Test
    public void cameraTileCapturesInAppAndPhotoGoesToEdit() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", facing(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", facing(CameraCharacteristics.LENS_FACING_FRONT));
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        // With no photos installed, the only entry is the camera tile.
        settle(() -> picker.getPhotoList().size() == 1);

        tile(picker, 0).getGridItemCameraLayout().performClick();
        // Page 1 of the picker's pager holds the camera.
        settle(() -> ((ViewPager) picker.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        CameraFragment camera = picker.getCameraFragment();
        // The shutter is tapped only once the preview is running.
        settle(() -> camera.getCam().isPreview());
        Button capture = camera.getView().findViewById(R.id.cameraCaptureButton);
        capture.performClick();
        settle(() -> camera.getImagefile() != null);
        File first = camera.getImagefile();
        // The shot is saved in the DCIM/dormefen folder under an image_ name, and the media
        // scanner is told about that file.
        assertTrue(first.getPath().contains("/DCIM/dormefen/image_"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(first).equals(i.getData())));

        // retake, switch to the back camera, and take again
        capture.performClick();
        // The second tap, made while a shot existed, discarded it instead of shooting again.
        assertNull(camera.getImagefile());
        camera.getView().findViewById(R.id.cameraSwitchButton).performClick();
        // Switching lands on the back lens, so the first shot came from the front lens.
        assertEquals(CameraCharacteristics.LENS_FACING_BACK, camera.getCameraDirection());
        settle(() -> camera.getCam().isPreview());
        capture.performClick();
        // The picker's next button is enabled only once a shot exists.
        settle(() -> camera.getImagefile() != null && picker.findViewById(R.id.pickerNextButton).isEnabled());

        picker.findViewById(R.id.pickerNextButton).performClick();
        settle(() -> picker.getFmStack().peek() instanceof EditFragment);
        // EditFragment receives the captured file's path as its first image.
        assertEquals(camera.getImagefile().getPath(), ((EditFragment) picker.getFmStack().peek()).getMimageList().get(0).getPhotoUri());
    }

    @Test
    public void surfaceCameraWithoutPermissionIgnoresItsButtons() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        CameraFragment2 camera = new CameraFragment2();
        picker.getSupportFragmentManager().beginTransaction().add(R.id.pickerFragmentFrameLayout, camera).commitNow();
        camera.getView().findViewById(R.id.cameraCaptureButton).performClick();
        camera.getView().findViewById(R.id.cameraSwitchButton).performClick();
        assertTrue(camera.isResumed());
    }

    @Test
    public void withoutCameraTheSystemCameraTakesThePhoto() throws Exception {
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, new Intent(app, PickerActivity.class)).setup().get();
        settle(() -> picker.getPhotoList().size() == 1);
        // No lenses were added, so the in-app camera is not chosen and the tile launches the
        // system camera.
        assertFalse(picker.getCameraFragment().isSelectCamera());

        tile(picker, 0).getGridItemCameraLayout().performClick();
        // Peeked, not taken, so the started intent stays recorded.
        settle(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(picker).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the system camera: the photo is written to the file named by EXTRA_OUTPUT, inside
        // CMediaUtils' default folder.
        File shot = new File(CMediaUtils.getDefaultDir(), output.getLastPathSegment());
        // From 800 by 600: a quarter of each side is 200 by 150, halved that is 100 by 75, and
        // turning it 90 degrees gives 75 wide and 100 high.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        ExifInterface exif = new ExifInterface(shot.getPath());
        // An orientation tag of 90 degrees, so the app must swap width and height.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // Handing RESULT_OK back is what makes the picker load that file into EditFragment.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, null);

        settle(() -> picker.getFmStack().peek() instanceof EditFragment);
        GalleryData photo = ((EditFragment) picker.getFmStack().peek()).getMimageList().get(0);
        assertTrue(photo.getPhotoUri().endsWith(output.getLastPathSegment()));
        // decoded at a quarter of each side, halved and turned upright: the size of the saved photo
        assertEquals(75, photo.getWidth());
        assertEquals(100, photo.getHeight());
    }
}
