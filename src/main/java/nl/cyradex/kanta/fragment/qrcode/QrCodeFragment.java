/*
 * Shows the current user's participant id as a QR code, and opens a profile screen when a scan
 * broadcast names a participant. onCreateView starts a background task that sizes the code from
 * its container, encodes the id into a bitmap and puts it in place of the placeholder. A local
 * broadcast receiver is created in onCreateView or onAttach and removed in onDetach. It listens
 * for the scanning-participant action and starts ProfileActivity for the id it carries. The
 * fragment's menu visibility and hidden state are copied into ConnectHandlerImpl.scanning.
 */
package nl.cyradex.kanta.fragment.qrcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.connect.ConnectHandlerImpl;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.json.MessageType;

public class QrCodeFragment extends BaseKantaFragment {
    private String logTag = "KANTA " + this.getClass().getSimpleName();
    private FrameLayout qrContainer;
    private ImageView qrCodeView;
    private ImageView placeholderView;
    /**
     * Set in onAttach and cleared in onDetach; used to start the profile activity and to
     * unregister the receiver.
     */
    private Activity activity;
    /**
     * At most one per fragment: registerReceiver unregisters any earlier receiver before creating
     * a new one.
     */
    private BroadcastReceiver scanReceiver;

    public QrCodeFragment() {
        super();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_connect_show_qr, container, false);
        qrContainer = (FrameLayout) findViewIn(R.id.qr_container, layout);
        qrCodeView = (ImageView) findViewIn(R.id.qr_code, layout);
        placeholderView = (ImageView) findViewIn(R.id.placeholder, layout);

        QrBitmapTask qrBitmapTask = new QrBitmapTask();
        // Runs on the thread pool executor so it does not queue behind other AsyncTasks on the
        // default serial executor.
        qrBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Replaces any receiver already registered in onAttach with a new one.
        registerReceiver();

        return layout;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Writes a static flag, so the value is shared with every reader of
        // ConnectHandlerImpl.scanning.
        ConnectHandlerImpl.scanning = menuVisible;
    }

    /**
     * onPreExecute measures on the UI thread, doInBackground builds the bitmap off it, and
     * onPostExecute shows the bitmap on the UI thread.
     */
    private class QrBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private int qrSize;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A measure spec of 0 is UNSPECIFIED, so the container reports its wanted size before
            // layout. For example, a container measured at 320 by 280 gives a 280-pixel square
            // code.
            qrContainer.measure(0, 0);
            qrSize = Math.min(qrContainer.getMeasuredWidth(), qrContainer.getMeasuredHeight());
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return createQrBitmap(params);
        }

        protected Bitmap createQrBitmap(Void... params) {
            Bitmap bitmap = null;
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // The QR content is the string form of the current user's UUID.
            UUID currentId = ParticipantManager.getInstance().getCurrentUser().getParticipantId();
            Log.d(logTag, "QR size: " + qrSize);
            // A zero size skips encoding and returns null, which leaves the placeholder in place.
            if (qrSize != 0) {
                try {
                    // QRCodeWriter scales the matrix to the requested width and height, so indexes
                    // 0 to qrSize-1 line up with the bitmap pixels.
                    BitMatrix result = qrCodeWriter.encode(currentId.toString(), BarcodeFormat.QR_CODE, qrSize, qrSize);
                    bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.RGB_565);
                    for (int x = 0; x < qrSize; x++) {
                        for (int y = 0; y < qrSize; y++) {
                            // Each set module becomes a black pixel and each clear one a white
                            // pixel, with one setPixel call per pixel.
                            bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                } catch (WriterException e) {
                    ErrorLogger.logError(logTag, "Error creating QR-code", e);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showQrBitmap(bitmap);
        }

        protected void showQrBitmap(Bitmap bitmap) {
            // A null bitmap leaves the placeholder visible.
            if (bitmap != null) {
                qrCodeView.setImageBitmap(bitmap);
                qrCodeView.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
            }
        }
    }

    private void openProfile(UUID participantId) {
        Participant participant = ParticipantManager.getInstance().getParticipant(participantId);

        // Passes the participant and this class's name as extras under the keys ProfileActivity is
        // given.
        Intent startProfileIntent = new Intent(activity, ProfileActivity.class);
        startProfileIntent.putExtra("intent.participant.key", participant);
        startProfileIntent.putExtra("intent.sender.class.key", QrCodeFragment.class.getName());
        activity.startActivity(startProfileIntent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Skips registration if one already exists; onDetach nulls the field, so a later attach
        // registers again.
        if(scanReceiver == null) {
            Log.d(logTag, "Show QR fragment, onAttach, registering receiver");
            registerReceiver();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(logTag, "Show QR fragment onDetach unregistering receiver");
        // LocalBroadcastManager keeps one instance per application, so the activity context
        // reaches the manager the receiver was registered with.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(scanReceiver);
        scanReceiver = null;
        this.activity = null;
    }

    private void registerReceiver() {
        Log.d(logTag, "Show QR fragment registering receiver");
        if(scanReceiver != null) {
            Log.d(logTag, "Show QR fragment receiver not null, unregistering receiver");
            LocalBroadcastManager.getInstance(getKantaActivity().getApplicationContext()).unregisterReceiver(scanReceiver);
        }
        scanReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                // Reading the extra and starting the activity are both posted to the UI thread.
                getKantaActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The extra is cast to UUID; a missing id is logged as an error and no
                        // profile is opened.
                        UUID participantId = (UUID)intent.getExtras().get("scanning_participant_id");
                        if(participantId != null) {
                            Log.d(logTag, "Received scan broadcast, qrFragment: " + this.toString());
                            openProfile(participantId);
                        } else {
                            Log.e("KANTA-CONNECT", "Received scanningBroadcastIntent has no participantId");
                        }
                    }
                });
            }
        };

        // Only broadcasts whose action equals the string of the SCANNINGPARTICIPANTDESCRIPTION
        // message type are delivered.
        LocalBroadcastManager.getInstance(getKantaActivity().getApplicationContext()).registerReceiver(scanReceiver,
                new IntentFilter(MessageType.SCANNINGPARTICIPANTDESCRIPTION.toString()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment sets scanning to true, and hiding it sets it to false.
        ConnectHandlerImpl.scanning = !hidden;
    }
}
