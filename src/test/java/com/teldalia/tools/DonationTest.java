package com.teldalia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class DonationTest extends AppTestBase {
    private static Dialog openDonateDialog(MainActivity activity) throws InterruptedException {
        activity.binding.toolButton3.performClick();
        waitUntil("the donate dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.btnConfirmDonate) != null);
        return latestDialog();
    }

    private static Dialog waitForPaymentDialog() throws InterruptedException {
        waitUntil("the payment dialog", () -> latestDialog().findViewById(R.id.tvPaymentAccount) != null
                && latestDialog().findViewById(R.id.pbPaymentQr).getVisibility() == View.GONE);
        return latestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void donationCreatesAPaymentAndShowsItsDetails() throws Exception {
        MainActivity activity = launch();
        Dialog donate = openDonateDialog(activity);
        ((TextView) donate.findViewById(R.id.etDonationAmount)).setText("20000");
        donate.findViewById(R.id.btnConfirmDonate).performClick();
        assertFalse(donate.isShowing());

        Dialog payment = waitForPaymentDialog();
        JSONObject created = StubServer.payments.values().iterator().next();
        assertEquals(20000, created.getLong("amount"));
        assertEquals("Số tài khoản: " + StubServer.ACCOUNT_NUMBER, text(payment, R.id.tvPaymentAccount));
        assertEquals("Chủ tài khoản: " + StubServer.ACCOUNT_NAME, text(payment, R.id.tvPaymentName));
        assertEquals("Ngân hàng: Ngân hàng ACB", text(payment, R.id.tvPaymentBank));
        assertEquals("Số tiền: 20.000đ", text(payment, R.id.tvPaymentAmount));
        assertEquals("Nội dung: " + created.getString("description"), text(payment, R.id.tvPaymentContent));
        assertEquals("Vui lòng quét mã hoặc chuyển khoản theo STK bên dưới", ShadowToast.getTextOfLatestToast());

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        payment.findViewById(R.id.btnCopyAccount).performClick();
        assertEquals(StubServer.ACCOUNT_NUMBER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        payment.findViewById(R.id.btnCopyContent).performClick();
        assertEquals(created.getString("description"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Đã sao chép nội dung: " + created.getString("description"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPaymentFallsBackToTheStaticAccount() throws Exception {
        StubServer.paymentsDown = true;
        MainActivity activity = launch();
        Dialog donate = openDonateDialog(activity);
        ((RadioButton) donate.findViewById(R.id.rbVariable)).setChecked(true);
        donate.findViewById(R.id.btnConfirmDonate).performClick();

        Dialog payment = waitForPaymentDialog();
        assertEquals("Ngân hàng: ACB (Á Châu)", text(payment, R.id.tvPaymentBank));
        assertEquals("Số tài khoản: 0001234", text(payment, R.id.tvPaymentAccount));
        assertEquals("Số tiền: Tự nhập trong app ngân hàng", text(payment, R.id.tvPaymentAmount));
        assertEquals("Nội dung: QUY NHAN UNG HO", text(payment, R.id.tvPaymentContent));
    }

    @Test
    public void fixedDonationNeedsAnAmount() throws Exception {
        MainActivity activity = launch();
        Dialog donate = openDonateDialog(activity);
        donate.findViewById(R.id.btnConfirmDonate).performClick();
        assertEquals("Vui lòng nhập số tiền muốn ủng hộ", ShadowToast.getTextOfLatestToast());
        ((TextView) donate.findViewById(R.id.etDonationAmount)).setText("0");
        donate.findViewById(R.id.btnConfirmDonate).performClick();
        assertTrue(donate.isShowing());
        assertTrue(StubServer.payments.isEmpty());
    }

    // the payment service tells the stand-in that a payment it created was paid
    private static void payOnce(long amount, String payer) throws Exception {
        HttpURLConnection create = (HttpURLConnection) new URL("https://payments.example/api/create-payment.php?name=&amount=" + amount).openConnection();
        long orderCode = new JSONObject(new String(create.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getLong("orderCode");
        HttpURLConnection paid = (HttpURLConnection) new URL("https://payments.example/api/payos-webhook.php").openConnection();
        paid.setRequestMethod("POST");
        paid.setDoOutput(true);
        try (OutputStream out = paid.getOutputStream()) {
            out.write(new JSONObject().put("code", "00").put("data", new JSONObject().put("orderCode", orderCode)
                    .put("amount", amount).put("counterAccountName", payer)).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, paid.getResponseCode());
    }

    @Test
    public void supportersComeFromTheServerThenTheCacheThenTheDefaultList() throws Exception {
        payOnce(50000, "NGUYEN VAN B");
        MainActivity activity = launch();
        String fromServer = "• NGUYEN VAN B - 50.000đ (" + new SimpleDateFormat("dd/MM").format(new Date()) + ")";
        waitUntil("the server's supporters", () -> fromServer.equals(activity.binding.supportersText.getText().toString()));

        StubServer.paymentsDown = true;
        MainActivity again = launch();
        waitUntil("the cached supporters", () -> fromServer.equals(again.binding.supportersText.getText().toString()));

        activity.getSharedPreferences("mihome_donate_prefs", 0).edit().clear().commit();
        MainActivity fresh = launch();
        waitUntil("the default supporters", () -> fresh.binding.supportersText.getText().toString().startsWith("• 🌟 Đỗ Văn An - 20.000đ (03/10)\n"));
    }
}
