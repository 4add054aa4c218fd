package com.dorlaria.sie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlaria.TestSupport;
import com.dorlaria.activity.ScanQrCodeActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.contentprovider.ContextHelper;
import com.dorlaria.sie.utils.LanguageSettins;
import com.dorlaria.standin.StandInServer;
import com.dorlaria.utils.EncryptUtils;
import com.renlero.vchatplus.smom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The first-login screen: server address dialog (typed or scanned), password and face login, organisation choice, language. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A new screen per test, built by setUp after the process reset.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private AlertDialog openAddressDialog() {
        // The settings link opens the dialog, which is then fetched as the latest one shown.
        login.findViewById(R.id.tv_url_setting).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling lets the button's handlers, including any follow-up dialog, run before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void addressDialogSavesTheServerSettings() {
        AlertDialog dialog = openAddressDialog();
        type(dialog, R.id.et_configUrl, "127.0.0.1:9001");
        // The request address has surrounding spaces and the printer name an inner one, to show
        // how each is cleaned on save.
        type(dialog, R.id.et_requestUrl, " 127.0.0.1:9002 ");
        type(dialog, R.id.et_printer_name, "P 1");
        type(dialog, R.id.et_authorization, "Basic abc");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        VPClient client = VPClient.getInstance();
        // The request address is stored trimmed, while "P 1" is stored as "P1", with the inner
        // space removed as well.
        assertEquals("127.0.0.1:9002", client.getUserSetting("SMOM_REQUEST_SERVER_URL"));
        assertEquals("127.0.0.1:9001", client.getUserSetting("SMOM_REQUEST_CONFIG_URL"));
        assertEquals("P1", client.getUserSetting("SMOM_USER_PRINTER_NAME"));
        assertEquals("Basic abc", client.getUserSetting("SMOM_REQUEST_AUTHORIZATION"));
        assertEquals("http://127.0.0.1:9002/api/dataportal/", client.getRequestServerUrl());
        assertEquals("http://127.0.0.1:9001/", client.getConfigUrl());
        assertEquals("Basic abc", client.getAuthorization());
        // The bare request address and the printer name are also put into the platform context
        // under requestUrl and printer_name.
        assertEquals("127.0.0.1:9002", ContextHelper.getInstance().getPlatformContextByKey("requestUrl"));
        assertEquals("P1", ContextHelper.getInstance().getPlatformContextByKey("printer_name"));
        // A valid save closes the dialog.
        assertTrue(!dialog.isShowing());

        // The saved values fill the dialog the next time it opens.
        assertEquals("127.0.0.1:9002", text(openAddressDialog(), R.id.et_requestUrl));
    }

    @Test
    public void requestUrlWithoutColonIsRefused() {
        AlertDialog dialog = openAddressDialog();
        type(dialog, R.id.et_configUrl, "127.0.0.1:9001");
        // An address with no colon, and so no port, is refused.
        type(dialog, R.id.et_requestUrl, "127.0.0.1");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The refusal appears in a second dialog showing requestHint, while the address dialog
        // stays open and the setting remains the empty string.
        AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotSame(dialog, hint);
        assertEquals(login.getString(R.string.requestHint), shadowOf(hint).getMessage().toString());
        assertTrue(dialog.isShowing());
        assertEquals("", VPClient.getInstance().getUserSetting("SMOM_REQUEST_SERVER_URL"));
    }

    @Test
    public void scanFillsTheAddressDialog() {
        // Without a camera the dialog stays and says so.
        AlertDialog address = openAddressDialog();
        // The neutral button starts a scan; with no camera registered it shows no_camera and
        // starts no activity for result.
        press(address, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(login.getString(R.string.no_camera),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(address.isShowing());
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Once a back camera is registered at index 0, the same button starts ScanQrCodeActivity
        // for a result.
        ShadowCamera.addCameraInfo(0, back);
        press(address, DialogInterface.BUTTON_NEUTRAL);
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());

        String json = "{\"configUrl\":\"127.0.0.1:9001\",\"requestUrl\":\"127.0.0.1:9002\","
                + "\"printerName\":\"P1\",\"authorization\":\"Basic abc\"}";
        // A JSON result fills the dialog's fields from its configUrl, requestUrl and authorization
        // keys.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", json));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("127.0.0.1:9001", text(dialog, R.id.et_configUrl));
        assertEquals("127.0.0.1:9002", text(dialog, R.id.et_requestUrl));
        assertEquals("Basic abc", text(dialog, R.id.et_authorization));

        // A code that is not JSON names the printer.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "PRN-7"));
        // A result that is not JSON goes into the printer field as it is.
        assertEquals("PRN-7", text((AlertDialog) ShadowAlertDialog.getLatestDialog(), R.id.et_printer_name));

        // A hand scanner types the JSON into a field and ends with Enter: the fields are filled from it.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText printer = (EditText) dialog.findViewById(R.id.et_printer_name);
        // A hand scanner's text starts with "]C1" and ends with "\r"; pressing Enter parses the
        // JSON out of it, and the printer name "P 2" lands as "P2".
        printer.setText("]C1" + json.replace("P1", "P 2") + "\r");
        printer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("P2", text(dialog, R.id.et_printer_name));
        assertEquals("127.0.0.1:9002", text(dialog, R.id.et_requestUrl));
    }

    @Test
    public void emptyAccountIsRefused() {
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret");
        // An empty account is refused with input_account from the library's resources, and nothing
        // starts.
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals(login.getString(com.dorlaria.R.string.input_account), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With an account but no server address set, the login asks for the address.
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        // With an account but no saved server address, the click asks for the address instead of
        // logging in.
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals(login.getString(com.dorlaria.R.string.requestUrl), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageSpinnerSwitchesTheScreenToEnglish() throws Exception {
        Spinner spinner = (Spinner) login.findViewById(R.id.spinnerLanguage);
        // Position 0 is the default language and position 1 is English.
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();

        // Choosing English changes the locale, saves the code "en", and finishes the screen so it
        // restarts as a new LoginActivity.
        assertEquals(Locale.ENGLISH.getLanguage(), login.getResources().getConfiguration().locale.getLanguage());
        assertEquals("en", LanguageSettins.getLanguageCode(login));
        assertTrue(login.isFinishing());
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());

        // The restarted screen shows English as the chosen language.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        // The restarted screen shows English selected and does not finish again, so the switch
        // does not keep restarting itself.
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());
        assertFalse(again.isFinishing());
    }

    /** Picks a language in the screen's spinner and opens the screen that the switch restarts. */
    private static LoginActivity pickLanguage(LoginActivity screen, int position) {
        ((Spinner) screen.findViewById(R.id.spinnerLanguage)).setSelection(position);
        ShadowLooper.idleMainLooper();
        // Consumes the restart intent and builds the screen it names.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static String loginButtonText(LoginActivity screen) {
        return ((TextView) screen.findViewById(R.id.btn_login_login)).getText().toString();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageSpinnerChangesTheTextsBothWays() {
        // The app starts in zh-CN, its default; the spinner switches to English and back.
        String chinese = loginButtonText(login);
        // Under zh-rCN, switching to English changes the button text, and switching back restores
        // the exact Chinese text.
        LoginActivity english = pickLanguage(login, 1);
        assertNotEquals(chinese, loginButtonText(english));
        assertEquals(chinese, loginButtonText(pickLanguage(english, 0)));
    }

    private void typeLogin(String account, String pwd) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
        // The click starts an asynchronous login, so callers wait through nextScreen or for a
        // toast.
        login.findViewById(R.id.btn_login_login).performClick();
    }

    private Intent nextScreen() throws Exception {
        // Waits until an activity is queued, then takes it off the queue.
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void passwordLoginOpensMain() throws Exception {
        StandInServer server = TestSupport.startServer();
        typeLogin("zhangsan", "wrong");
        // A wrong password shows the server's error text as a toast and opens nothing.
        TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        typeLogin("zhangsan", "123456");
        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A password login passes pwdLogin=true to the main screen.
        assertTrue(main.getBooleanExtra("pwdLogin", false));
        assertTrue(login.isFinishing());
        // The last portal call names AuthenticationController.
        assertTrue(server.last("/api/dataportal/invoke").body.contains("\"AuthenticationController\""));
        assertEquals("1001", VPClient.getUserId());
        assertEquals(101, VPClient.getInstance().getCurrentUser().orgId);
        // The password is stored encrypted under userPwd and decrypts back to the typed value.
        assertEquals("123456", EncryptUtils.getInstance().decrypt(VPClient.getInstance().getUserSetting("userPwd")));
        ContextHelper context = ContextHelper.getInstance();
        assertEquals(VPClient.getInstance().getTicket(), context.getPlatformContextByKey("Ticket"));
        // The ticket and the organisation are put into the platform context, the organisation as
        // the string "101".
        assertEquals("101", context.getPlatformContextByKey("groupId"));
    }

    @Test
    public void userWithoutOrganisationChoosesOne() throws Exception {
        StandInServer server = TestSupport.startServer();
        // lisi has no organisation, so instead of opening a screen the login lists the choices as
        // "name_id" items.
        typeLogin("lisi", "654321");
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView orgs = choice.getListView();
        assertEquals(2, orgs.getCount());
        assertEquals("总装事业部_101", orgs.getItemAtPosition(0));
        assertEquals("电子事业部_102", orgs.getItemAtPosition(1));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Picking the second item and confirming sets organisation 102 locally and in the platform
        // context, and the server records it as the InvOrg of its second user.
        shadowOf(orgs).performItemClick(1);
        press(choice, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(102, VPClient.getInstance().getCurrentUser().orgId);
        assertEquals("102", ContextHelper.getInstance().getPlatformContextByKey("groupId"));
        assertEquals(102, server.data().getAsJsonArray("users").get(1).getAsJsonObject().get("InvOrg").getAsInt());
    }

    /** Clicks face login for the account and lets the preview surface appear; the front camera's shadow. */
    private ShadowCamera openFacePreview(String account) throws Exception {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        // Face login shows the face layout without touching the password field.
        login.findViewById(R.id.btn_login_login_face).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.face_layout).getVisibility());
        // The camera is read from the private field mCamera by reflection, so renaming that field
        // breaks this helper.
        Field field = LoginActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(login);
        SurfaceView surface = (SurfaceView) login.findViewById(R.id.surfaceView);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told by hand, which starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return shadowOf(camera);
    }

    @Test
    public void faceLoginSendsTheFrontCameraPicture() throws Exception {
        StandInServer server = TestSupport.startServer();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers only a front camera at index 0, the one face login uses.
        ShadowCamera.addCameraInfo(0, front);

        // No face on record for lisi: a picture a second, four in all, then the preview closes.
        ShadowCamera camera = openFacePreview("lisi");
        assertTrue(camera.isPreviewing());
        // Each second of looper time sends one picture and adds one "人脸识别失败" toast; i is copied
        // into an effectively final local for the lambda.
        for (int i = 1; i <= 4; i++) {
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            int sent = i;
            TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == sent);
            assertEquals("人脸识别失败", ShadowToast.getTextOfLatestToast());
        }
        // Four pictures, four requests, after which the layout hides and the camera is released.
        assertEquals(4, server.received().size());
        assertEquals(View.GONE, login.findViewById(R.id.face_layout).getVisibility());
        assertTrue(camera.isReleased());

        // zhangsan's face: the camera reports it, the preview draws it and the picture logs in.
        openFacePreview("zhangsan");
        Camera.Face face = new Camera.Face();
        // Camera face rectangles use the range -1000 to 1000; this one covers the upper-left
        // quarter.
        face.rect = new Rect(-1000, -1000, 0, 0);
        login.onFaceDetection(new Camera.Face[]{face}, null);
        FaceView faceView = (FaceView) login.findViewById(R.id.faceView);
        faceView.layout(0, 0, 400, 300);
        List<RectF> drawn = new ArrayList<>();
        // The canvas subclass records every rectangle drawn instead of painting it.
        faceView.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add(new RectF(rect));
            }
        });
        // Traced: x from -1000 to 0 maps to 0 to 200 of width 400, and y to 0 to 150 of height
        // 300; the expected (200, 0, 400, 150) equals that x range mirrored left to right.
        assertEquals(Collections.singletonList(new RectF(200, 0, 400, 150)), drawn);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(server.last("/api/dataportal/invoke").body.contains("\"FaceLogin\""));
        // The face login's user id, 1001, lands in the platform context.
        assertEquals("1001", ContextHelper.getInstance().getPlatformContextByKey("userId"));
    }
}
