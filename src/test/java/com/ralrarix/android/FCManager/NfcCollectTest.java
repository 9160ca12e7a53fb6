/*
 * Checks NFC collection: a setup step grants permissions and turns on NFC, open() logs in and
 * follows the collect entry to NfcCollectActivity, and tag() delivers a discovered tag to that
 * running activity. The Kaer test reads a prepared card, picks the unit, group, class, work type
 * and salary, and authorizes in BleAuthActivity. It then commits, checks that the form is cleared
 * for the next card, and switches to Bluetooth collection. The cw test checks that nothing is read
 * and that authorizing is refused.
 */
package com.ralrarix.android.FCManager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.ralrarix.android.FCManager.activity.BleCollect.BleAuthActivity;
import com.ralrarix.android.FCManager.activity.BleCollect.BleCollectActivity;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.activity.nfc.NfcCollectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import static com.ralrarix.android.FCManager.BleCollectTest.auth;
import static com.ralrarix.android.FCManager.BleCollectTest.card;
import static com.ralrarix.android.FCManager.BleCollectTest.commit;
import static com.ralrarix.android.FCManager.BleCollectTest.pick;
import static com.ralrarix.android.FCManager.BleCollectTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: NFC collection from the main menu with the Kaer reader (NFC_TYPE 1) and the unlicensed cw reader (NFC_TYPE 2). */
public class NfcCollectTest extends AppTest {

    @Before
    public void host() {
        // Granted up front so the collection screens' permission checks pass without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The NFC feature is declared before the default adapter is fetched and enabled on the
        // next line.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @Test
    public void kaerReaderReadsTheTaggedCardAndTheCollectionIsUploaded() throws Exception {
        // The config stored for this user is "0110", whose third digit is NFC_TYPE 1.
        ActivityController<NfcCollectActivity> nfc = open("xiangmu");
        // The card data is prepared before the tag arrives, so the read picks it up.
        card("郑近场", "330102199707071122", "20350101", 0x80);
        tag(nfc);
        waitFor(() -> !text(nfc.get(), R.id.name).isEmpty());
        // The expiry "20350101" is shown as 2035-01-01 after the start date, with 至 between them.
        assertEquals("330102199707071122 2015-01-01 至 2035-01-01", text(nfc.get(), R.id.id_num) + " " + text(nfc.get(), R.id.id_date));
        // Indexes into each picker's list, giving the labels asserted below.
        pick(nfc.get(), R.id.tv_unit, 1);
        pick(nfc.get(), R.id.tv_group, 0);
        pick(nfc.get(), R.id.tv_class, 0);
        pick(nfc.get(), R.id.tv_work_type, 1);
        pick(nfc.get(), R.id.tv_salary, 1);
        assertEquals("宏达建筑劳务公司 泥瓦班 计件", text(nfc.get(), R.id.tv_unit) + " " + text(nfc.get(), R.id.tv_group) + " " + text(nfc.get(), R.id.tv_salary));
        // Builds the authorization intent with the phone number; the test then waits until the
        // result text equals collect_complete_note.
        Intent authIntent = auth(nfc.get(), "13812345678", 0x80);
        BleAuthActivity auth = Robolectric.buildActivity(BleAuthActivity.class, authIntent).setup().get();
        waitFor(() -> text(auth, R.id.result).equals(auth.getString(R.string.collect_complete_note)));
        commit(nfc.get(), authIntent, auth);
        // After the commit both the name and the unit are empty, so the form is reset for the next
        // card.
        assertEquals("", text(nfc.get(), R.id.name) + text(nfc.get(), R.id.tv_unit));
        tag(nfc);
        waitFor(() -> !text(nfc.get(), R.id.name).isEmpty());
        Intent next = auth(nfc.get(), "13812345678", 0x80);
        // A null extra would concatenate as "null", so the empty total means all five extras are
        // empty strings after the reset.
        assertEquals("", next.getStringExtra("wnId") + next.getStringExtra("tmId") + next.getStringExtra("wtId")
                + next.getStringExtra("type") + next.getStringExtra("wageType"));
        // Switching to Bluetooth starts BleCollectActivity and finishes the NFC screen.
        nfc.get().findViewById(R.id.iv_bluetooth).performClick();
        assertEquals(BleCollectActivity.class.getName(), shadowOf(nfc.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nfc.get().isFinishing());
    }

    @Test
    public void cwReaderWithoutLicenceReadsNothing() throws Exception {
        ActivityController<NfcCollectActivity> nfc = open("kms");
        card("冯未授权", "330102199808083344", "20350101", 0x80);
        tag(nfc);
        // Without a licence the tag yields no name, and the auth button answers with the
        // read-the-card toast.
        assertEquals("", text(nfc.get(), R.id.name));
        nfc.get().findViewById(R.id.auth).performClick();
        assertEquals(nfc.get().getString(R.string.read_id_card), ShadowToast.getTextOfLatestToast());
    }

    private static ActivityController<NfcCollectActivity> open(String user) throws Exception {
        MainActivity main = login(user, "123456");
        main.findViewById(R.id.ll_collect).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(NfcCollectActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void tag(ActivityController<NfcCollectActivity> nfc) throws Exception {
        // newIntent hands the tag to the already running activity rather than starting a new one.
        nfc.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        waitFor(() -> true);
    }
}
