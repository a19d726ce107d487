/*
 * Drives the address-book flow through one AppHost and its server. An AddressBookPeer built from a
 * JSON file supplies the QR text, and a second user is registered straight on the server. The app
 * signs up, feeds the QR text to ScanQrFragment's private decoder callback, accepts in
 * AddonActivity and waits until the service is ACTIVE. The id parsed from the QR text is then used
 * by a search through AddressBookAdapter, a profile form round trip, and a status/location update
 * read back through the business card. Each step waits on a polled condition, so replies from
 * background threads are seen only through waitFor.
 */
package nl.cyradex.kanta.services.addressbook;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import nl.cyradex.androidformulieren.FormUtil;
import nl.cyradex.androidformulieren.form.IFormEditableField;
import nl.cyradex.androidformulieren.form.ProfileFormAnswer;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.addon.AddonActivity;
import nl.cyradex.kanta.adapter.AddressBookAdapter;
import nl.cyradex.kanta.crypto.CryptoHelper;
import nl.cyradex.kanta.fragment.qrcode.ScanQrFragment;
import nl.cyradex.kanta.manager.LocationManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.manager.ServiceRequestManager;
import nl.cyradex.kanta.manager.StatusManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ServiceState;
import nl.cyradex.kanta.model.messages.AddressBookMessage;
import nl.cyradex.kanta.model.messages.BusinesscardResultMessage;
import nl.cyradex.kanta.model.messages.ProfileFormMessage;
import nl.cyradex.kanta.model.messages.StatusType;
import nl.cyradex.kanta.model.qr.ServiceQr;
import nl.cyradex.kanta.services.callbacks.AddressBookCallback;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.util.KantaStyleProvider;
import standin.server.AddressBookPeer;
import standin.server.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The address-book service (issue 9) as the app joins it, against the stand-in server's AddressBookPeer. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookServiceTest {

    private AppHost host;

    @After
    public void stop() {
        // Stops the server AppHost started, so it does not outlive the test.
        host.server.stop();
    }

    @Test
    public void scannedServiceRedeemsVoucherFindsUsersAndKeepsProfileAndStatus() throws Exception {
        host = new AppHost();
        // The peer joins the server before the app starts, and its qrContent is the exact text
        // scanned later, from which serviceId is parsed.
        String qr = new AddressBookPeer(host.server, Paths.get("stubs/data/addressbook.json")).qrContent();
        CryptoHelper crypto = new CryptoHelper("SC");
        KeyPair key = crypto.generateRsaKeyPair();
        String pem = crypto.certificateToPem(crypto.createSelfSignedCertificate(key));
        // Bo is registered on the server directly with one self-signed PEM as both certificates,
        // so the app learns of Bo only through the search below; the returned id is checked at the
        // end of that search.
        String bo = host.server.registerUser(new ObjectMapper().createObjectNode().put("installationId", UUID.randomUUID().toString())
                .put("deviceCertificate", pem).put("userCertificate", pem).put("firstName", "Bo").put("familyName", "Visser")).get("id").asText();

        // a registered current user (J1), logged in through the bound KantaConnectService
        host.startSignedUp();
        // waitFor idles the main looper and polls every 50 ms for up to 120 s; login counts as
        // done once the websocket is connected.
        host.waitFor("login", () -> ConnectServiceProvider.getConnectService().isWebsocketConnected());

        // the Kanta-code tab, its camera side, and the code as the camera's decoder hands it to ScanQrFragment
        ((TabLayout) host.activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idling after the tab switch lets the tab's fragment come up before its scan button is
        // looked up.
        host.idle();
        host.activity.findViewById(R.id.button_scan_qr).performClick();
        host.idle();
        ScanQrFragment scanner = null;
        for (Fragment fragment : host.activity.getFragmentManager().getFragments()) {
            if (fragment instanceof ScanQrFragment) scanner = (ScanQrFragment) fragment;
        }
        // The decoder callback is a private field read by reflection, so renaming it makes
        // getDeclaredField throw NoSuchFieldException.
        Field decoded = ScanQrFragment.class.getDeclaredField("barcodeCallback");
        decoded.setAccessible(true);
        ((BarcodeCallback) decoded.get(scanner)).barcodeResult(new BarcodeResult(new Result(qr, null, null, BarcodeFormat.QR_CODE), null));
        // the service presents itself in its query channel and the fragment opens AddonActivity, where the user accepts
        host.waitFor("addon screen", () -> host.follow() instanceof AddonActivity);
        ((AddonActivity) host.activity).acceptAddon(null);
        // The service's id is the userId in the QR text's code body, parsed with Jackson from the
        // same string that was scanned.
        UUID serviceId = new ObjectMapper().readValue(qr, ServiceQr.class).getCode_body().getUserId();
        host.waitFor("active service", () -> ServiceManager.getInstance().getService(serviceId).getServiceState() == ServiceState.ACTIVE);
        String html = ServiceManager.getInstance().getServices().get(0).getHtmlInfoMessage();
        // The welcome HTML must name the user signed up as "An Jansen"; passing html as the
        // message prints it on failure.
        assertTrue(html, html.contains("An Jansen"));
        assertEquals(serviceId, ServiceRequestManager.getInstance().getContactService().getParticipantId());

        // SelectParticipantsFragment's autocomplete as the user types: the search goes out only from 3 letters on
        AtomicInteger searchesSent = new AtomicInteger();
        AtomicInteger searchesEnded = new AtomicInteger();
        AddressBookAdapter adapter = new AddressBookAdapter(host.activity, new AddressBookAdapter.SearchCallback() {
            public void onSearchStarted() { searchesSent.incrementAndGet(); }
            public void onSearchFinished() { searchesEnded.incrementAndGet(); }
            // The callback holds no current participants and marks none as already added, so these
            // do not hide any search result.
            public ArrayList<Participant> getCurrentParticipants() { return new ArrayList<>(); }
            public void onParticipantSelected(Participant participant) { }
            public boolean isAlreadyAdded(Participant p) { return false; }
        }, R.id.contact_name, new ArrayList<>());
        for (String typed : new String[]{"V", "Vi"}) {
            adapter.getFilter().filter(typed);
            host.waitFor("filter " + typed, () -> searchesEnded.get() > 0);
            // Resetting to 0 makes the next pass wait for its own filter's finish rather than the
            // previous one's.
            searchesEnded.set(0);
        }
        // One- and two-letter input ends the filter without a search, so none was sent.
        assertEquals(0, searchesSent.get());
        adapter.getFilter().filter("Vis");
        host.waitFor("search result", () -> adapter.getCount() > 0);
        assertEquals(1, searchesSent.get());
        // "Vis" matches only Bo (family name Visser), so exactly one row is expected.
        assertEquals(1, adapter.getCount());
        assertEquals(UUID.fromString(bo), adapter.getItem(0).getParticipantId());

        // ExtendedProfileFragment: the own profile form, an edited field saved, the form read back
        UUID me = ParticipantManager.getInstance().getCurrentUser().getParticipantId();
        FormUtil form = profileForm(me, serviceId);
        for (IFormEditableField field : form.getEditableFields()) {
            // Only the field keyed "title" is changed; its view is the TextView that
            // JSONToFormView built.
            if (field.getKey().equals("title")) ((TextView) field.getView()).setText("Huisarts");
        }
        AtomicReference<AddressBookMessage> saved = new AtomicReference<>();
        ServiceRequestManager.getInstance().updateProfile(form.editableFieldsToJson(), ServiceManager.getInstance().getService(serviceId), callback(saved));
        host.waitFor("profile saved", () -> saved.get() != null);
        // The form is fetched again from the server, so the saved value is read back rather than
        // taken from the edited views; the check assumes title is its first editable field.
        List<ProfileFormAnswer> answers = profileForm(me, serviceId).editableFieldsToJson();
        assertEquals("title", answers.get(0).getKey());
        assertEquals("Huisarts", answers.get(0).getValue());

        // LocationActivity and ProfileActivity's status toggle, then the own business card (AboutFragment, ProfileActivity)
        LocationManager.getInstance().createLocation("Kamer 12");
        LocationManager.getInstance().selectLocationByName("Kamer 12");
        StatusManager.getInstance().setStatus(StatusType.UNAVAILABLE);
        AtomicReference<AddressBookMessage> status = new AtomicReference<>();
        // Location and status are set locally first; this call sends both, and any reply ends the
        // wait.
        ServiceRequestManager.getInstance().updateStatusLocation(callback(status));
        host.waitFor("status kept", () -> status.get() != null);
        AtomicReference<AddressBookMessage> reply = new AtomicReference<>();
        ServiceRequestManager.getInstance().requestBusinessCard(me, true, callback(reply));
        host.waitFor("business card", () -> reply.get() != null);
        // The cast throws ClassCastException if the reply is any other message type.
        BusinesscardResultMessage card = (BusinesscardResultMessage) reply.get();
        assertEquals(StatusType.UNAVAILABLE, card.getStatus());
        assertEquals("Kamer 12", card.getLocation());
        // The card must list exactly this one service.
        assertEquals(Collections.singletonList(serviceId), card.getServiceIds());
    }

    /**
     * Requests the user's form for that address book, waits for the reply, and fills a FormUtil's
     * views from its JSON, so the returned fields have views that can be edited.
     */
    private FormUtil profileForm(UUID userId, UUID addressBookId) throws Exception {
        AtomicReference<AddressBookMessage> reply = new AtomicReference<>();
        ServiceRequestManager.getInstance().requestProfile(userId, addressBookId, callback(reply));
        host.waitFor("profile form", () -> reply.get() != null);
        JSONObject json = ((ProfileFormMessage) reply.get()).getForm();
        FormUtil form = new FormUtil(host.activity, new KantaStyleProvider());
        form.JSONToFormView(json);
        return form;
    }

    /**
     * Puts the reply into the reference that waitFor polls from the main thread; AtomicReference
     * makes the write visible across threads.
     */
    private static AddressBookCallback callback(AtomicReference<AddressBookMessage> reply) {
        return new AddressBookCallback() {
            @Override
            public void handleAddressBookMessage(AddressBookMessage message) {
                reply.set(message);
            }

            @Override
            public void handleString(String message) {
                // A string reply counts as a failure and is thrown as an AssertionError carrying
                // the text.
                throw new AssertionError(message);
            }
        };
    }
}
