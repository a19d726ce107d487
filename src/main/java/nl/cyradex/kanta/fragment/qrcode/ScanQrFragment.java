/*
 * Scans QR codes with the camera and turns each result into an action. A JSON code with code_type
 * ADDRESSBOOK or SERVICE connects to a service and opens AddonActivity. A plain participant id
 * opens that participant's profile, after fetching or unblocking them as needed. Each scan pauses
 * the camera, sets lastResult to block duplicates and starts a timeout on the shared timer. A
 * success path cancels that timeout through resetTimer, while the timeout or a failure calls
 * resumeScanning, which clears lastResult and restarts the camera. Work arrives from the decoder
 * callback, Timer threads, AsyncRunner and broadcasts, so camera calls are posted to the UI
 * thread.
 */
package nl.cyradex.kanta.fragment.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.ProfileActivity;
import nl.cyradex.kanta.activity.addon.AddonActivity;
import nl.cyradex.kanta.callback.IdentifiedCallback;
import nl.cyradex.kanta.connection.DelayedReceiver;
import nl.cyradex.kanta.database.DatabaseHelper;
import nl.cyradex.kanta.enums.ChannelType;
import nl.cyradex.kanta.fragment.BaseKantaFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.manager.ServiceManager;
import nl.cyradex.kanta.services.callbacks.ChannelCallback;
import nl.cyradex.kanta.model.KantaService;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantImages;
import nl.cyradex.kanta.model.ParticipantType;
import nl.cyradex.kanta.model.ServiceState;
import nl.cyradex.kanta.model.qr.QrCodeType;
import nl.cyradex.kanta.model.qr.QrCodeTypeModel;
import nl.cyradex.kanta.model.qr.ServiceQr;
import nl.cyradex.kanta.util.AsyncRunner;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.util.DateUtils;
import nl.cyradex.kanta.util.PermissionUtil;
import nl.cyradex.kanta.util.TopMessageBar;

public class ScanQrFragment extends BaseKantaFragment {

	/**
	 * Delay in milliseconds for both the scan timeout and the unblock wait.
	 */
	private static final int TIMEOUT_MS = 10000;
	private Activity activity;
	/**
	 * Set to true in onResume once the camera permission is present.
	 */
	public boolean hasCameraPermission = false;

	/**
	 * Replaced by resetTimer, because a cancelled Timer cannot schedule again.
	 */
	public Timer timer = new Timer();

	private String logTag = "KANTA " + this.getClass().getSimpleName();

	/**
	 * Non-null while a scan is being handled; barcodeResult ignores new codes until a success path
	 * or resumeScanning sets it back to null.
	 */
	private BarcodeResult lastResult;

	/**
	 * Whether the camera was scanning when the screen paused, so onResume opens it again.
	 */
	private boolean scanningWhenPaused;

	private BarcodeView barcodeView;

	/**
	 * A channel callback to drop from ChannelManager by its id when a scan ends in timeout or
	 * failure.
	 */
	private ChannelCallback pendingRequest;

	private ObjectMapper objectMapper;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objectMapper = new ObjectMapper();
	}

	/**
	 * Runs on the Timer thread after TIMEOUT_MS: drops any pending channel callback, shows the
	 * timeout message and lets the camera accept codes again.
	 */
	private void scheduleTimeout() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				releasePendingRequest();
				getKantaActivity().showLoadingResource(R.string.contact_timeout_for_server, true);
				resumeScanning();
			}
		}, TIMEOUT_MS);
	}

	private void releasePendingRequest() {
		if (pendingRequest != null) {
			ChannelManager.getInstance().removeCallback(pendingRequest.getCallbackId());
			pendingRequest = null;
		}
	}

	/**
	 * Cancelling drops any scan timeout still pending, so success paths call this to keep the
	 * camera from restarting behind the next screen.
	 */
	private void resetTimer() {
		timer.cancel();
		timer.purge();
		timer = new Timer();
	}

	private BarcodeCallback barcodeCallback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult result) {
			// The overlay is removed again at the end of this call, whichever branch ran.
			showContent(getString(R.string.checking_qr_text));
			// Prevent duplicate scans
			if (result.getText() != null && lastResult == null) {
				barcodeView.pause();
				lastResult = result;
				try {
					scheduleTimeout();
					// Text that is not JSON of the expected shape throws IOException and is tried
					// as a participant id instead.
					String qrType = objectMapper.readValue(result.getText(), QrCodeTypeModel.class).getCode_type();
					QrCodeType type = QrCodeType.getQrCodeType(qrType);
					if (type == null) {
						// An unknown or missing code_type, like an unhandled one, waits for the timeout.
						Log.d("KANTA-CONNECT", "ScanQR: unknown QR code_type '" + qrType + "'");
					} else {
						// Both handled types go to handleServiceQr, where ADDRESSBOOK only changes
						// the flag passed to connectService.
						switch (type) {
						case ADDRESSBOOK:
						case SERVICE:
							handleServiceQr(result.getText(), type);
							break;
						default:
							Log.d("KANTA-CONNECT", "ScanQR: unhandled QR code_type '" + qrType + "'");
						}
					}
				} catch (IOException e) {
					try {
						handleScannedParticipant(result);
					} catch (IllegalArgumentException notAnId) {
						// Neither JSON nor a participant id, such as a web link: it waits for the
						// timeout too.
						Log.d("KANTA-CONNECT", "ScanQR: no participant id in the code");
					}
				}
			}
			removeContent();
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}
	};

	/**
	 * A text such as "123e4567-e89b-12d3-a456-426614174000" parses as a UUID; anything else throws
	 * IllegalArgumentException, which barcodeResult catches.
	 */
	private void handleScannedParticipant(BarcodeResult result) {
		final Participant scannedParticipant = ParticipantManager.getInstance().getParticipant(UUID.fromString(result.getText()));

		// Scanning one's own code shows a message and reopens the camera at once instead of
		// waiting for the timeout.
		if (scannedParticipant == ParticipantManager.getInstance().getCurrentUser()) {
			TopMessageBar topMessageBar = new TopMessageBar(activity);
			topMessageBar.showWithDuration(getString(R.string.scanner_scanned_own_qr), 3);
			resumeScanning();
		} else if (scannedParticipant == null) {
			// An unknown participant is fetched in the background, which also opens the profile
			// and a conversation.
			fetchParticipant(UUID.fromString(result.getText()));
		} else if (scannedParticipant.isBlocked() || (scannedParticipant.getUserBlock() != null && scannedParticipant.getUserBlock().isBlocked())) {
			// Either block flag sends the scan through waitForDeblock, which unblocks the
			// participant and waits for confirmation.
			waitForDeblock(scannedParticipant);
		} else {
			// Known participants are promoted before opening: ADDRESSBOOK_PARTICIPANT becomes
			// LOCAL_ADDRESSBOOK_PARTICIPANT and UNDEFINED becomes NORMAL. Every branch then clears
			// lastResult, reports the scan to the connect service and opens the profile, which
			// cancels the timeout.
			if (scannedParticipant.getParticipantType() == ParticipantType.ADDRESSBOOK_PARTICIPANT) {
				ParticipantManager.getInstance().changeParticipantType(scannedParticipant, ParticipantType.LOCAL_ADDRESSBOOK_PARTICIPANT);
				lastResult = null;
				ConnectServiceProvider.getConnectService().scanParticipant(scannedParticipant.getParticipantId());
				openProfile(scannedParticipant);
			} else if (scannedParticipant.getParticipantType() == ParticipantType.UNDEFINED) {
				ParticipantManager.getInstance().changeParticipantType(scannedParticipant, ParticipantType.NORMAL);
				lastResult = null;
				ConnectServiceProvider.getConnectService().scanParticipant(scannedParticipant.getParticipantId());
				openProfile(scannedParticipant);
			} else {
				lastResult = null;
				ConnectServiceProvider.getConnectService().scanParticipant(scannedParticipant.getParticipantId());
				openProfile(scannedParticipant);
			}
		}
	}

	private void handleServiceQr(String resultText, QrCodeType type) {
		ServiceQr serviceQr;
		try {
			// A mapping failure returns before resetTimer, so the scan timeout still resumes
			// scanning later.
			serviceQr = objectMapper.readValue(resultText, ServiceQr.class);
		} catch (IOException e) {
			Log.d("KANTA-CONNECT", "ScanQR: could not map to ServiceQR.class");
			return;
		}

		final UUID userId = serviceQr.getCode_body().getUserId();
        final KantaService service = ServiceManager.getInstance().getService(userId);
        final String connectSecret = serviceQr.getCode_body().getConnectSecret();

		// Registered with ServiceManager and built with the service's user id. handle opens the
		// addon, while execute reports a connection error and lets the camera accept codes again.
		IdentifiedCallback receiver = new IdentifiedCallback(userId) {

			@Override
			public void handle() {
				openAddon(userId, connectSecret);
			}

			@Override
			public void execute() {
				getKantaActivity().showLoadingResource(R.string.error_connecting_service, true);

				releasePendingRequest();
				resumeScanning();
			}
		};

		// From here the receiver decides the outcome, so the scan timeout is cancelled.
		resetTimer();

		ServiceManager.getInstance().addHandler(receiver);


		// open the addon if it is present
		if (service == null || service.getServiceState() != ServiceState.ACTIVE || service.getQueryChannel() == null || service.isRemoved()) {
            // Otherwise, wait for the server to open the channel
		    ConnectServiceProvider.getConnectService().connectService(userId, type == QrCodeType.ADDRESSBOOK);
		} else {
            // Only an active, not removed service that already has a query channel reaches this
            // branch. In every other case connectService gets true only for an ADDRESSBOOK code.
            openAddon(userId, connectSecret);
        }

	}

	/**
	 * Callers include Timer threads, so only the camera call is posted to the UI thread; clearing
	 * lastResult lets the next code through.
	 */
	private void resumeScanning() {
		lastResult = null;
		getActivity().runOnUiThread(new Runnable(){
		    @Override
		    public void run() {
			barcodeView.resume();
		    }
		});
	}

	/**
	 * addParticipant runs through AsyncRunner.submit rather than in the scan callback.
	 */
	private void fetchParticipant(final UUID participantId) {
		AsyncRunner.submit(new Runnable() {
			@Override
			public void run() {
				addParticipant(participantId);
			}
		});
	}

	/**
	 * Stores the fetched participant as NORMAL along with its images and reports the scan. It then
	 * opens the profile and creates a conversation channel with that one participant.
	 */
	private void addParticipant(UUID participantId) {
		Participant participant = ParticipantManager.getInstance().fetchParticipant(participantId);

		ParticipantImages participantImages = ParticipantManager.getInstance().getParticipantImages(participantId);

		ParticipantManager.getInstance().updateParticipantImages(participantImages);

		participant.setParticipantType(ParticipantType.NORMAL);
		ParticipantManager.getInstance().updateParticipant(participant);

		ConnectServiceProvider.getConnectService().scanParticipant(participant.getParticipantId());

		openProfile(participant);
		Log.d("KANTA-CONNECT", "Opening profile from scanFragment");

		openConversation(participant);

	}

	/**
	 * Uses its own timer, so resetTimer does not cancel this wait; the scan timeout from
	 * barcodeResult keeps running beside it.
	 */
	private void waitForDeblock(final Participant participant) {
		final Timer blockTimer = new Timer();
		TimerTask blockTimeoutTask = new TimerTask() {

			@Override
			public void run() {
				Log.d("KANTA-CONNECT", "Deblocking failed");
				blockTimer.cancel();
				getKantaActivity().showLoadingResource(R.string.unblocking_failure, true);
				lastResult = null;
				resumeScanning();
			}
		};
		final UUID participantId = participant.getParticipantId();

		// Listens for local broadcasts whose action is the Participant class name.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Participant.class.getName());

		DelayedReceiver receiver = new DelayedReceiver(5000L, getKantaActivity().getApplicationContext()) {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);

				try {
					Log.d(logTag, "Scan fragment received participant broadcast");

					DatabaseHelper.getInstance().getParticipantDao().refresh(participant);

					// Proceeds only once both block flags are clear after the refresh and
					// lastResult is still set. A timeout clears lastResult, so a late broadcast
					// opens nothing.
					if (!(participant.isBlocked() || participant.getUserBlock() != null && participant.getUserBlock().isBlocked()) && lastResult != null) {
						blockTimer.cancel();
						blockTimer.purge();

						Log.d(logTag, "Scan fragment received participant broadcast, user is deblocked");

						// Unregistering after success keeps later participant broadcasts from
						// opening the profile again.
						LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                        // Check if we have a channel with the participant
                        // If not, create a channel with the participant
                        if (ChannelManager.getInstance().getDirectChannelIdWith(participantId) == null) {
                            openConversation(participant);
                        }
                        lastResult = null;
						openProfile(participant);
					}

				} catch (SQLException e) {
					ErrorLogger.logError(logTag, e.getMessage(), e);
				}
			}
		};

		// The receiver and timeout are set up before the unblock calls, so a broadcast that those
		// calls lead to is already heard.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, localIntentFilter);
		blockTimer.schedule(blockTimeoutTask, DateUtils.dateAfterMillis(TIMEOUT_MS));

		ConnectServiceProvider.getConnectService().scanParticipant(participantId);
		// Only the local isBlocked flag is cleared here; the userBlock flag must clear through
		// refreshed data.
		if (participant.isBlocked()) {
			ParticipantManager.getInstance().setParticipantBlocked(participant.getParticipantId(), false);
		}
	}

	/**
	 * Creates a CONVERSATION channel whose id list holds only the scanned participant.
	 */
	private void openConversation(Participant participant) {
		List<UUID> ids = new ArrayList<>();
		ids.add(participant.getParticipantId());
		ChannelManager.getInstance().createChannelWithParticipants(ids, ChannelType.CONVERSATION, null);
	}

	@Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_connect_scan_qr, container, false);

		barcodeView = findViewIn(R.id.barcode_scanner, rootView);
		// Each decoded frame calls barcodeCallback; its lastResult guard stops repeats of one
		// code.
		barcodeView.setTorch(false);
		barcodeView.decodeContinuous(barcodeCallback);
		return rootView;
	}

	@Override
    public void onResume() {
		super.onResume();
		getActivity().setTitle(getString(R.string.fragment_connect_scan));
		TextView cameraPermission = (TextView) getActivity().findViewById(R.id.title_scan_qr);

		// Besides the permission text and flag, only a camera that onPause closed is opened again.
		if (PermissionUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
			cameraPermission.setText("");
			hasCameraPermission = true;
		} else {
			cameraPermission.setText(getResources().getString(R.string.permissions_camera_information));
		}
		if (scanningWhenPaused) {
			barcodeView.resume();
		}
	}

	@Override
    public void onPause() {
		super.onPause();
		// The camera is not kept open behind another screen or in the background.
		scanningWhenPaused = barcodeView.getCameraInstance() != null;
		barcodeView.pause();
	}

	@Override
	public void onDestroy() {
		// Drops any pending scan timeout.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment again also clears lastResult through resumeScanning, so a scan left
		// pending is given up.
		if (hidden) {
			barcodeView.pause();
		} else {
			resumeScanning();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so intents can be started from the Timer, AsyncRunner and broadcast paths.
		this.activity = activity;
	}

	private void openProfile(Participant participant) {
		// Cancels the scan timeout so it does not restart the camera behind the profile; the
		// sender class name goes along as an extra.
		resetTimer();
		Intent intent = new Intent(activity, ProfileActivity.class);
		intent.putExtra("intent.participant.key", participant);
		intent.putExtra("intent.sender.class.key", ScanQrFragment.class.getName());

		activity.startActivity(intent);
	}

    private void openAddon(final UUID participantId, final String voucherId) {
        // Posting to AsyncRunner.runOnMain lets callers on any thread open the addon; the voucher
        // extra carries the connect secret from the QR code.
        AsyncRunner.runOnMain(new Runnable() {
            @Override
            public void run() {
                resetTimer();
                Intent intent = new Intent(activity, AddonActivity.class);
                intent.putExtra("intent.participant.id.key", participantId);
                intent.putExtra("intent.voucher.id.key", voucherId);
                activity.startActivity(intent);
            }
        });
    }

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible resumes scanning and clears lastResult; becoming invisible only pauses
		// the camera.
		if (isVisibleToUser) {
			resumeScanning();
		} else {
			barcodeView.pause();
		}
	}
}
