/*
 * Robolectric tests of IMDetailActivity chatting as demo01 with demo02, a second client from
 * ImTestSupport. setUp logs demo01 in and opens the chat with demo02. Each outgoing message is
 * checked by taking the next MqttPublish that demo02 receives. Each incoming one is made by having
 * demo02 send a publish. until waits for background work, and the main looper is idled by hand so
 * posted UI work runs. One test drives ImageDownloader against a local HTTP server whose answers
 * it can hold back and switch between failure and success.
 */
package com.kevin.health.pedometer.ImTalk;

import static com.tencent.android.talk.ImTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kevin.health.pedometer.ImTalk.util.ImageDownloader;
import com.kevin.health.pedometer.ImTalk.util.NativeImageLoader;
import com.kevin.health.pedometer.R;
import com.kevin.health.pedometer.StartScreens;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImTestSupport;
import com.tencent.android.talk.ImageMessage;
import com.tencent.android.talk.VoiceMessage;
import com.tencent.android.talk.voice.VoiceRecorder;
import com.tencent.android.tpush.im.protocol.MqttMessage;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Pictures and voice in a chat between demo01 (the app) and demo02 (a second client). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest {

    /**
     * The Robolectric application that the activity, cache directory and downloader share.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * im.server is the running IM server. The resend test stops it and stores a new one here.
     */
    @Rule
    public final ImTestSupport.ServerRule im = new ImTestSupport.ServerRule();
    /**
     * Created in setUp and closed in tearDown. The resend test replaces it after starting a new
     * server.
     */
    private ImTestSupport.Peer demo02;
    private IMDetailActivity chat;

    /** The one row the gallery's content provider answers: the picked file. */
    static class PickedImage extends BaseCursor {
        final String path;

        PickedImage(String path) { this.path = path; }

        @Override public int getCount() { return 1; }
        @Override public boolean moveToFirst() { return true; }
        @Override public int getColumnIndex(String column) { return 0; }
        @Override public int getColumnIndexOrThrow(String column) { return 0; }
        @Override public String getString(int column) { return path; }
        @Override public void registerContentObserver(android.database.ContentObserver observer) { }
        @Override public void close() { }
    }

    @Before
    public void setUp() throws Exception {
        // Aligns Robolectric's SystemClock with the wall clock before the chat is built.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Makes external storage report as mounted to the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source the media player opens reports a 2000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ImTestSupport.login(app, "demo01");
        demo02 = new ImTestSupport.Peer("demo02");
        IMMessage with = new IMMessage();
        with.fromUser = "demo02";
        // The "immsg" extra names demo02 as the partner. setup() runs the activity through create,
        // start and resume.
        chat = Robolectric.buildActivity(IMDetailActivity.class, new Intent().putExtra("immsg", with)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        demo02.close();
    }

    /**
     * Reads from the adapter, so it also sees rows that are not on screen.
     */
    private IMMessage row(int position) {
        return (IMMessage) ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getItem(position);
    }

    /**
     * getChildAt counts visible children, so this matches the adapter position only while the list
     * has not scrolled.
     */
    private View rowView(int position) {
        return ((ListView) chat.findViewById(R.id.list_msg)).getChildAt(position);
    }

    /**
     * Writes a 64x48 solid-colour JPEG at quality 90. It creates the parent directories so that
     * the camera's output path also works.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF9800);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** demo02 sends demo01 a media message whose file is already on the media server. */
    private void peerSendsMedia(String url, int contentType, int seconds) throws Exception {
        // Topic demo01 with type 0 addresses a user. The payload is the media URL. mediaTime is
        // set afterwards because no constructor takes it.
        MqttPublish publish = new MqttPublish("demo01", 0, "demo02", 2100, new MqttMessage(url.getBytes("UTF-8")), contentType, false);
        publish.mediaTime = seconds;
        demo02.send(publish);
    }

    private void touch(View view, int action, float y) {
        // The event has time 0 and x 10. Idling afterwards runs whatever the touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picturesFromTheGalleryAndTheCameraGoOutAndAnIncomingOneShows() throws Exception {
        File picked = picture(new File(app.getCacheDir(), "picked.jpg"));
        Uri uri = Uri.parse("content://gallery.test/images/7");
        // The gallery result's content URI now resolves to the picked file's path.
        shadowOf(chat.getContentResolver()).setCursor(uri, new PickedImage(picked.getPath()));
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_picture).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI comes back as the result's data, as a gallery would return it.
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        // The row holds the local path at once, before sending completes.
        assertEquals(picked.getPath(), ((ImageMessage) row(0)).localImageUrl);
        // sentFlag 0 marks a delivered message; the resend test waits for 1 as the failed state.
        until(() -> row(0).sentFlag == 0);
        MqttPublish got = demo02.nextPublish();
        assertEquals(1, got.contextType);
        // The outgoing picture's payload is its URL, which is reused below as an incoming picture.
        String url = new String(got.getPayloadBytes(), "UTF-8");

        chat.findViewById(R.id.btn_take_picture).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Stands in for the camera by writing a picture to the file named by EXTRA_OUTPUT.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // No data is returned, because the picture is already at the path the activity chose.
        shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        until(() -> ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getCount() == 2 && row(1).sentFlag == 0);
        assertEquals(1, demo02.nextPublish().contextType);

        // Content type 1 is a picture, and 0 seconds because a picture has no length.
        peerSendsMedia(url, 1, 0);
        until(() -> ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getCount() == 3);
        assertEquals(url, ((ImageMessage) row(2)).smallImageUrl);
        // Passes once the bitmap is in the memory cache or the row's image view shows a bitmap.
        until(() -> NativeImageLoader.getInstance().getBitmapFromMemCache(url) != null
                || ((ImageView) rowView(2).findViewById(R.id.to_pic1)).getDrawable() instanceof BitmapDrawable);
        StartScreens.shoot(chat.getWindow(), new File("target/screens/IMDetailActivity-pictures.png"));
    }

    @Test
    public void aPictureThatFailedIsResentFromTheLongPressDialog() throws Exception {
        // With the server stopped, the picture's send must fail.
        im.server.stop();
        File picked = picture(new File(app.getCacheDir(), "picked.jpg"));
        Uri uri = Uri.parse("content://gallery.test/images/8");
        shadowOf(chat.getContentResolver()).setCursor(uri, new PickedImage(picked.getPath()));
        chat.findViewById(R.id.btn_picture).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(uri));
        // The failed row shows its fail marker.
        until(() -> row(0).sentFlag == 1);
        assertEquals(View.VISIBLE, rowView(0).findViewById(R.id.fail).getVisibility());

        im.server = ImTestSupport.startServer();
        // A new peer is made because the old one belonged to the stopped server.
        demo02 = new ImTestSupport.Peer("demo02");
        // The long press starts DialogActivity for a result.
        rowView(0).findViewById(R.id.pro_layout).performLongClick();
        Intent ask = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The dialog is built from the same intent and its positive button is clicked.
        Robolectric.buildActivity(DialogActivity.class, ask).setup().get()
                .findViewById(R.id.textview_positive_button).performClick();
        // The dialog's result is fed back by hand, since the two activities are not linked in the
        // test.
        shadowOf(chat).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        until(() -> row(0).sentFlag == 0);
        assertEquals(1, demo02.nextPublish().contextType);
    }

    @Test
    public void everyFetchAnswersPastTheTwentyWorkersAndAgainAfterAFailure() throws Exception {
        File jpeg = picture(new File(app.getCacheDir(), "served.jpg"));
        // The status lives in an array so the handler lambda sees changes. It starts at 404 to
        // make the first fetch fail.
        int[] status = {404};
        // A latch with count 0 lets requests through at once; a later latch of 1 holds them all.
        java.util.concurrent.CountDownLatch[] hold = {new java.util.concurrent.CountDownLatch(0)};
        // Binds to loopback on port 0, so the system picks a free port.
        com.sun.net.httpserver.HttpServer files = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            try {
                hold[0].await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            byte[] body = java.nio.file.Files.readAllBytes(jpeg.toPath());
            // A length of -1 sends no body, so a 404 reply is empty.
            exchange.sendResponseHeaders(status[0], status[0] == 200 ? body.length : -1);
            if (status[0] == 200) exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool lets held requests wait side by side; on the single dispatcher thread they
        // would queue one behind another.
        files.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        ImageDownloader downloader = ImageDownloader.getInstance(app);
        try {
            // Starts at 1, a value that is neither the failure nor the success code, so neither
            // wait passes early.
            int[] answer = {1};
            downloader.download(app, base + "late.jpg", (code, data) -> answer[0] = code);
            // The 404 answer is reported as -1.
            until(() -> answer[0] == -1);
            status[0] = 200;
            downloader.download(app, base + "late.jpg", (code, data) -> answer[0] = code);
            // The same URL fetched again after the switch to 200 reports 0, so a failure is not
            // remembered.
            until(() -> answer[0] == 0);

            ImageView view = new ImageView(app);
            // fetchLocalImg puts the fetched bitmap into the view.
            downloader.fetchLocalImg(app, base + "kept.jpg", view);
            until(() -> view.getDrawable() instanceof BitmapDrawable);

            hold[0] = new java.util.concurrent.CountDownLatch(1);
            // Twenty-one requests, one more than the twenty workers, so the last one has to wait
            // for a free worker.
            int[] answers = new int[21];
            for (int i = 0; i < answers.length; i++) {
                int n = i;
                answers[n] = 1;
                downloader.download(app, base + n + ".jpg", (code, data) -> answers[n] = code);
            }
            // The sleep gives every held request time to reach the server.
            Thread.sleep(300); // every worker waits on the server
            hold[0].countDown();
            // Up to 100 rounds of a 20 ms sleep plus 100 ms of looper time, ending once the 21st
            // answer arrives.
            for (int i = 0; i < 100 && answers[20] != 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the busy pool asks again after 100 ms
            }
            // Every one of the 21 fetches must succeed.
            until(() -> java.util.Arrays.stream(answers).allMatch(code -> code == 0));
        } finally {
            // Releasing the latch again makes sure no handler thread is still blocked when the
            // server stops.
            hold[0].countDown();
            files.stop(0);
        }
    }

    @Test
    public void voiceIsRecordedSentAndAnIncomingOnePlaysAndStops() throws Exception {
        // Switches the input to voice mode so the press-to-speak button is used.
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        ImageView mic = chat.findViewById(R.id.mic_image);
        android.graphics.drawable.Drawable first = mic.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After 400 ms of looper time the mic image has changed, which shows the level display is
        // updating.
        assertTrue(mic.getDrawable() != first);
        // Moving to y -50, above the button, shows the release-to-cancel hint.
        touch(speak, MotionEvent.ACTION_MOVE, -50);
        assertEquals(chat.getString(R.string.release_to_cancel), ((TextView) chat.findViewById(R.id.recording_hint)).getText().toString());
        // Moving back onto the button keeps the recording going.
        touch(speak, MotionEvent.ACTION_MOVE, 10);
        // Two seconds of recording time, which later becomes voiceTime and mediaTime 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the microphone's bytes, which Robolectric's recorder does not write
        Field recorder = VoiceRecorder.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String output = shadowOf((MediaRecorder) recorder.get(VoiceRecorder.getInstance(null, app))).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(output)) {
            // An AMR header and 320 zero bytes give the recorded file content.
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(new byte[320]);
        }
        // Releasing the button sends the recording.
        touch(speak, MotionEvent.ACTION_UP, 10);
        VoiceMessage sent = (VoiceMessage) row(0);
        assertEquals(2, sent.voiceTime);
        until(() -> row(0).sentFlag == 0);
        MqttPublish got = demo02.nextPublish();
        assertEquals(2, got.contextType);
        assertEquals(2, got.mediaTime);

        // A press released at once must not send; the test checks the toast it shows instead.
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        touch(speak, MotionEvent.ACTION_UP, 10);
        assertEquals("时间太短，请重试！", ShadowToast.getTextOfLatestToast());

        // demo02 sends the uploaded voice back as a 2-second incoming message.
        peerSendsMedia(new String(got.getPayloadBytes(), "UTF-8"), 2, 2);
        until(() -> ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getCount() == 2);
        // The row's length label shows the seconds followed by a double quote.
        assertEquals("2\"", ((TextView) rowView(1).findViewById(R.id.tv_length)).getText().toString());
        ImageView play = rowView(1).findViewById(R.id.iv_voice);
        // Waits until ImageDownloader.GetIMG returns a value for the voice's remote path.
        until(() -> com.kevin.health.pedometer.ImTalk.util.ImageDownloader.GetIMG(((VoiceMessage) row(1)).remoteVoicePath) != null);
        // The first click starts playback and sets an animated drawable. The second click stops
        // it.
        play.performClick();
        assertTrue(com.kevin.health.pedometer.ImTalk.adapter.VoicePlayClickListener.isPlaying);
        assertTrue(play.getDrawable() instanceof AnimationDrawable);
        StartScreens.shoot(chat.getWindow(), new File("target/screens/IMDetailActivity-voice.png"));
        play.performClick();
        assertTrue(!com.kevin.health.pedometer.ImTalk.adapter.VoicePlayClickListener.isPlaying);

        // a voice the server does not have: its failed fetch does not redraw the list, which would fetch it again
        peerSendsMedia("http://127.0.0.1:18091/media/1.amr", 2, 1);
        until(() -> ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getCount() == 3);
        // Counts onChanged calls made after the failing voice row has appeared.
        int[] redraws = {0};
        ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override public void onChanged() { redraws[0]++; }
        });
        // About 1 s of real time and 2 s of looper time, enough for the fetch to fail and any
        // redraw to run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // No redraws means the failed fetch did not trigger another fetch.
        assertEquals(0, redraws[0]);
    }
}
