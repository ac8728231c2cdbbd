/*
 * Exercises the gallery: the album list on the main screen's gallery tab, the upload row after the
 * albums, the email chooser it starts, and the album pager opened on a chosen photo with its
 * title, credit line, fullscreen toggle and double-tap zoom. Before each test two albums of two
 * photos are stored through Fixtures, and one photo has an empty credit. Screens are built with
 * Robolectric, touches are synthesized as MotionEvents, and the main looper is advanced by hand so
 * posted and delayed work finishes before each assertion.
 */
package com.fenvitro.flagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    // A closed port: the photos never load.
    private static final String URL = "http://127.0.0.1:1/x.png";

    /**
     * Set by galleryTab; tests read started intents from its shadow, so galleryTab must run before
     * those reads.
     */
    private FlagAppActivity _main;

    @Before
    public void storeAlbums() {
        // Photo 11 in album 1 has an empty credit, which the swipe test relies on to see the
        // credit line hidden.
        Fixtures.album(RuntimeEnvironment.getApplication(), 1, "Parade",
                10, "Flags", "Ann Lee", URL, 11, "Banner", "", URL);
        Fixtures.album(RuntimeEnvironment.getApplication(), 2, "Ceremony",
                20, "Honor Guard", "Bo Park", URL, 21, "Salute", "Cy Diaz", URL);
    }

    @Test
    public void photoTapOnGalleryTabOpensAlbumOnThatPhoto() {
        RecyclerView list = galleryTab();
        // Two album rows plus a final upload row make three children.
        assertEquals(3, list.getChildCount());
        assertEquals("Parade", ((TextView) list.getChildAt(0).findViewById(R.id.titleLabel)).getText().toString());
        assertEquals("Ceremony", ((TextView) list.getChildAt(1).findViewById(R.id.titleLabel)).getText().toString());
        assertTrue(list.getChildAt(2).findViewById(R.id.uploadButton) != null);

        RecyclerView strip = (RecyclerView) list.getChildAt(1).findViewById(R.id.recyclerView);
        // Taps the second photo in the second album's strip; the extras expected are album 2 and
        // photo 21, the photo's id rather than its position.
        tap(strip, strip.getChildAt(1));
        Intent intent = shadowOf(_main).getNextStartedActivity();
        assertEquals(GalleryAlbumActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("album", 0));
        assertEquals(21, intent.getIntExtra("photo", 0));

        // The album screen is built from the very intent the tap started; photo 21 sits at index 1
        // of album 2, so the pager must open on item 1.
        GalleryAlbumActivity album = Robolectric.buildActivity(GalleryAlbumActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) album.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Salute", album.getTitle().toString());
        // The label puts a fixed prefix before the stored credit.
        assertEquals("photo credit: Cy Diaz", credit(album).getText().toString());
    }

    @Test
    public void storedAlbumsRefreshTheGalleryTab() {
        RecyclerView list = galleryTab();
        // A third album stored after the tab is shown must reach the existing list; idle(0) lets
        // the change arrive before counting: three albums plus the upload row make 4, with the new
        // album at position 2, ahead of the upload row.
        Fixtures.album(RuntimeEnvironment.getApplication(), 3, "Memorial", 30, "Wreath", "", URL);
        idle(0);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Memorial", ((TextView) list.getChildAt(2).findViewById(R.id.titleLabel)).getText().toString());

        // A row bound again still reports a tap once.
        RecyclerView strip = (RecyclerView) list.getChildAt(0).findViewById(R.id.recyclerView);
        tap(strip, strip.getChildAt(0));
        // The first read consumes the started intent; a null second read shows the rebound row did
        // not start a second activity.
        shadowOf(_main).getNextStartedActivity();
        assertNull(shadowOf(_main).getNextStartedActivity());
    }

    @Test
    public void uploadButtonOpensEmailChooser() {
        // Child 2 is the upload row that follows the two albums.
        galleryTab().getChildAt(2).findViewById(R.id.uploadButton).performClick();
        Intent chooser = shadowOf(_main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("feedback@mail.example", email.getData().getSchemeSpecificPart());
        assertEquals("Flag App Photo Submission", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void swipingToAPhotoWithoutCreditHidesTheCreditLine() {
        // Photo 10 is the first photo of album 1 and has a non-empty credit.
        GalleryAlbumActivity album = openAlbum(1, 10);
        assertEquals("Flags", album.getTitle().toString());
        assertEquals(View.VISIBLE, credit(album).getVisibility());

        ((ViewPager) album.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Paging to index 1 shows photo 11, whose credit is empty, so the credit line is hidden.
        idle(0);
        assertEquals("Banner", album.getTitle().toString());
        assertEquals(View.GONE, credit(album).getVisibility());
    }

    @Test
    public void photoTapTogglesFullscreen() {
        GalleryAlbumActivity album = openAlbum(1, 10);
        View content = album.findViewById(android.R.id.content);
        View photo = currentPhotoView(album);
        // Before any tap the content view has no background of its own, while the window's decor
        // view shows the dark blue colour.
        assertNull(content.getBackground());
        assertEquals(album.getResources().getColor(R.color.dark_blue_background),
                ((ColorDrawable) album.getWindow().getDecorView().getBackground()).getColor());

        tap(photo, photo);
        // Advances the main looper 400 ms so that work the tap posts with a delay has run before
        // the checks.
        idle(400);
        assertFalse(album.getSupportActionBar().isShowing());
        assertEquals(View.GONE, credit(album).getVisibility());
        // Fullscreen hides the action bar and credit and paints the content black; the second tap
        // reverses all three, and the content then takes the dark blue colour rather than going
        // back to no background.
        assertEquals(Color.BLACK, ((ColorDrawable) content.getBackground()).getColor());

        tap(photo, photo);
        idle(400);
        assertTrue(album.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, credit(album).getVisibility());
        assertEquals(album.getResources().getColor(R.color.dark_blue_background),
                ((ColorDrawable) content.getBackground()).getColor());
    }

    @Test
    public void doubleTapZoomsInAndOutWithoutFullscreen() {
        GalleryAlbumActivity album = openAlbum(1, 10);
        ImageView photo = currentPhotoView(album);

        // Zooming in switches the photo to MATRIX scaling and zooming out returns it to
        // FIT_CENTER; in both cases the taps must not also count as a single tap that toggles
        // fullscreen.
        doubleTap(photo);
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        assertFalse(album.getFullscreen());

        doubleTap(photo);
        assertEquals(ImageView.ScaleType.FIT_CENTER, photo.getScaleType());
        assertFalse(album.getFullscreen());
    }

    /** The main screen on its gallery tab, returning the tab's album list. */
    private RecyclerView galleryTab() {
        // Builds a fresh main activity on every call and keeps it in _main for later intent reads.
        _main = Robolectric.buildActivity(FlagAppActivity.class).setup().get();
        ((ViewPager) _main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Page 2 is the gallery tab; idling lets the pager attach its fragment before the search
        // below.
        idle(0);
        for (Fragment fragment : _main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                // The album list is looked up by id inside the gallery fragment's view.
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        // Reached only when no GalleryFragment is attached, which fails the test.
        throw new AssertionError("no gallery tab");
    }

    private GalleryAlbumActivity openAlbum(int albumId, int photoId) {
        // Carries the same extras a gallery tap puts: album id and photo id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryAlbumActivity.class)
                .putExtra("album", albumId).putExtra("photo", photoId);
        return Robolectric.buildActivity(GalleryAlbumActivity.class, intent).setup().get();
    }

    private static TextView credit(GalleryAlbumActivity album) {
        return (TextView) album.findViewById(R.id.photoCreditLabel);
    }

    private static ImageView currentPhotoView(GalleryAlbumActivity album) {
        // Asks the adapter for the current position so the page that is already shown is the one
        // inspected.
        ViewPager pager = (ViewPager) album.findViewById(R.id.viewPager);
        // Returns the page's existing fragment.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        // The photo's ImageView is looked up by id inside that page's view.
        return (ImageView) page.getView().findViewById(R.id.imageView);
    }

    /** A finger down and up on the middle of target, sent to parent (target or its ancestor). */
    private static void tap(View parent, View target) {
        // The current uptime serves as both down time and event time.
        touch(parent, target, SystemClock.uptimeMillis());
    }

    private static void doubleTap(View view) {
        long time = SystemClock.uptimeMillis();
        // The second touch is stamped 100 ms after the first, inside the platform's double-tap
        // timeout, and the 400 ms idle lets the zoom settle.
        touch(view, view, time);
        touch(view, view, time + 100);
        idle(400);
    }

    private static void touch(View parent, View target, long time) {
        // Coordinates are in the parent's space: when target is parent its centre is half its
        // size, otherwise its left and top offsets are added; a child 100 wide at left 200 gives x
        // 250.
        float x = (parent == target ? 0 : target.getLeft()) + target.getWidth() / 2f;
        float y = (parent == target ? 0 : target.getTop()) + target.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event is stamped 10 ms after the down, so the pair reads as a tap rather than a
        // long press.
        MotionEvent up = MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0);
        parent.dispatchTouchEvent(down);
        parent.dispatchTouchEvent(up);
        // Events from obtain come from a shared pool, so both are recycled after dispatch.
        down.recycle();
        up.recycle();
    }

    private static void idle(long millis) {
        // First runs tasks due within the given delay, then idle runs anything those tasks queued
        // for now.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
