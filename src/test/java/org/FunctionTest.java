/*
 * Checks Function's static entry points under Robolectric: sharing a page or text through a
 * chooser, the app and device facts, and the ID sent back to native code. Function's calls take no
 * activity, so each test reads what they launch from the shadow of the activity started in
 * startApp.
 */
package org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeLibrary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
    private AppActivity activity;

    @Before
    public void startApp() {
        // setup() runs create, start and resume, so the activity is fully resumed before any call.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The native call record is shared static state, so it is emptied before each test.
        NativeLibrary.clear();
    }

    @Test
    public void sharePageAttachesTheImageAndAwaitsAResult() throws Exception {
        File picture = new File(activity.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 4 x 4 PNG, so the copy written to the cache can be decoded further down.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 7 asks for a result, so the chooser is read back with
        // getNextStartedActivityForResult.
        assertTrue(Function.sharePage("com.example.mail", "Share with", "Level 3 cleared", "Try it", picture.getPath(), 7));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Share with", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.mail", share.getPackage());
        assertEquals("Level 3 cleared", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Level 3 cleared", share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Try it", share.getStringExtra(Intent.EXTRA_TEXT));
        // Whatever the source format, the image is shared as JPEG.
        assertEquals("image/jpeg", share.getType());
        // The cached copy is exposed through a content URI from the file provider, not as a file
        // path.
        assertEquals(Uri.parse("content://org.cocos2dx.cpp.fileprovider/shared_images/sharedImage.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        File cached = new File(activity.getCacheDir(), "images/sharedImage.jpg");
        // A non-null decode shows a readable image was written to the cache under
        // images/sharedImage.jpg.
        assertNotNull(BitmapFactory.decodeFile(cached.getPath()));
    }

    @Test
    public void sharePageWithoutImageTitleOrPackageSharesTextOnly() {
        // Null package, empty chooser title, a file that does not exist and request code 0 are all
        // accepted.
        assertTrue(Function.sharePage(null, "", "Level 3 cleared", "Try it", "/no/such/picture.png", 0));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // With code 0 the chooser is started without awaiting a result, which the shadow reports
        // as -1.
        assertEquals(-1, started.requestCode);
        Intent chooser = started.intent;
        // With an empty title the chooser falls back to the subject.
        assertEquals("Level 3 cleared", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getPackage());
        // With no image the share is plain text and carries no stream.
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Try it", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTextStartsAChooser() {
        assertTrue(Function.shareText("High score", "I scored 900"));

        // shareText awaits no result, so the plain started-activity record is read.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("High score", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("High score", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I scored 900", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appAndDeviceFacts() {
        assertTrue(Function.isDebug());
        assertEquals("1.0", Function.getVersion());
        assertEquals(Build.FINGERPRINT, Function.getFingerPrint());
    }

    @Test
    public void advertisingIdReachesNativeCode() throws Exception {
        Function.getIDFA();
        // The ID is read off the main thread and its callback may be posted back, so the loop
        // polls up to 100 times 50 ms, about 5 s, idling the main looper each time.
        for (int i = 0; i < 100 && NativeLibrary.calls().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> calls = NativeLibrary.calls();
        assertEquals(1, calls.size());
        // The expected form is a lowercase 8-4-4-4-12 UUID; the call itself is the failure
        // message.
        assertTrue(calls.get(0), calls.get(0).matches("nativeIDFA\\([0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}\\)"));
    }
}
