/*
 * Shows one chat channel, whose UUID arrives as an intent extra: its message list, a text and
 * emoji input, and a photo button that offers the camera or the gallery. onCreate loads the
 * channel and its messages from the manager singletons, wires the views and starts the broadcast
 * receivers that keep the title, the subtitle and the input state current. onStart and onStop
 * register and unregister the receivers, and onResume and onPause set and clear the manager's
 * current channel. A sent text or photo is first built by MessageManager, then handed to the
 * connect service together with the channel and the current participant. Photos come from a camera
 * fragment or from a gallery pick, and a gallery pick passes through an evaluation fragment first.
 */
package nl.cyradex.kanta.activity.channel;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import nl.cyradex.kanta.KantaApplication;
import nl.cyradex.kanta.KantaException;
import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;
import nl.cyradex.kanta.adapter.MessageAdapter;
import nl.cyradex.kanta.connection.BroadcastRegistry;
import nl.cyradex.kanta.fragment.e.UserPhotoFragment;
import nl.cyradex.kanta.fragment.photo.CameraFragment;
import nl.cyradex.kanta.fragment.photo.PhotoEvaluationFragment;
import nl.cyradex.kanta.logging.ErrorLogger;
import nl.cyradex.kanta.manager.ChannelManager;
import nl.cyradex.kanta.manager.MessageManager;
import nl.cyradex.kanta.manager.ParticipantManager;
import nl.cyradex.kanta.model.Channel;
import nl.cyradex.kanta.model.Message;
import nl.cyradex.kanta.model.MessageType;
import nl.cyradex.kanta.model.Participant;
import nl.cyradex.kanta.model.ParticipantChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.util.BitmapUtil;
import nl.cyradex.kanta.util.ConnectServiceProvider;
import nl.cyradex.kanta.util.KantaLinearLayoutManager;
import nl.cyradex.kanta.util.PermissionUtil;
import nl.cyradex.kanta.util.TopMessageBar;

public class ChannelActivity extends KantaBaseActivity implements KantaApplication.ConnectionListener, MessageAdapter.MessageSelectListener, PhotoEvaluationFragment.PhotoEvaluationListener
{
    public static final String EXTRA_CHANNEL_ID = "intent.channel.id.key";
    public static final String ACTION_RECEIVE_SUBJECT = "receive.channel.subject";
    public static final String EXTRA_CHANNEL_SUBJECT = "channel.subject.intent.key";
    /**
     * Request code for the gallery picker. onActivityResult and onNewImage both rely on it to
     * recognise the picked image.
     */
    private static final int REQUEST_CODE_GALLERY = 2;
    private static final String EVAL_PHOTO_FRAGMENT_TAG = "eval.photo.fragment";

    private Channel channel;
    private TextView sendMessageButton;
    private EmojiEditText messageTextField;
    private BroadcastReceiver participantReceiver;
    private BroadcastReceiver subjectReceiver;
    private RecyclerView messagesList;
    private MessageAdapter adapter;
    /**
     * Left-state read once in onCreate. onResume compares it with the channel's live state and
     * recreates the activity when the two differ.
     */
    private boolean hasLeft;
    private ImageView sendPhotoButton;
    private LinearLayoutManager layoutManager;
    private UserPhotoFragment userPhotoFragment;
    /**
     * True while the last list item is visible. onMessageSelected reads it to decide whether to
     * follow new messages to the bottom.
     */
    private boolean scrolledToBottom;
    private final String USER_PHOTO_FRAGMENT_TAG = "user.photo.fragment";
    private ImageView emoticonIcon;
    private EmojiPopup emojiPopup;
    private UUID channelId;
    private View rootView;
    /**
     * Last keyboard state seen by the layout listener, so the list scrolls only when the keyboard
     * goes from hidden to shown.
     */
    private boolean keyboardVisible;
    private String logTag = "KANTA " + getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        rootView = findViewById(android.R.id.content);
        // The key is the same literal as EXTRA_CHANNEL_ID, so the caller must put a UUID under
        // that key.
        channelId = (UUID) getIntent().getExtras().get("intent.channel.id.key");
        channel = ChannelManager.getInstance().getChannelById(channelId);
        MessageManager.getInstance().markChannelRead(channelId);
        ChannelManager.getInstance().refreshChannel(channel);
        // Taken once here and used by the action bar click, the options menu and disableInput
        // below.
        hasLeft = channel.isHasLeft();

        messagesList = (RecyclerView) findViewById(R.id.messages_list);
        layoutManager = new KantaLinearLayoutManager(getApplicationContext());
        messagesList.setLayoutManager(layoutManager);
        messagesList.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        messagesList.setItemAnimator(itemAnimator);

        adapter = new MessageAdapter(this, channelId, (ArrayList<Message>) MessageManager.getInstance().getMessages(channelId), this);
        // The unread count doubles as an offset from the end of the list; scrollToLatestMessage
        // turns it into a position.
        adapter.setUnreadPosition((int) MessageManager.getInstance().countUnread(channel));
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);

        messagesList.setAdapter(adapter);
        messagesList.addItemDecoration(headersDecor);

        View actionBarView = findViewById(R.id.action_bar);
        if (actionBarView != null)
            actionBarView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Once the user has left the channel, tapping the action bar no longer opens
                    // the channel info screen.
                    if (!hasLeft)
                    {
                        Intent intent = new Intent(ChannelActivity.this, ChannelInfoActivity.class);
                        intent.putExtra("intent.channel.id.key", channelId);
                        startActivity(intent);
                    }
                }
            });

        sendMessageButton = (TextView) findView(R.id.send_message_button);
        sendMessageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditText editText = (EditText) findView(R.id.add_message_textfield);
                String textMessage = editText.getText().toString();
                // Only an exactly empty string is skipped, so text made only of spaces is still
                // sent.
                if (!textMessage.equals(""))
                {
                    Participant p = ParticipantManager.getInstance().getCurrentUser();
                    TransientMessage msg = MessageManager.getInstance().sendTextMessage(textMessage, channel, p);
                    try
                    {
                        ConnectServiceProvider.getConnectService().sendMessage(msg, channel.asTransientChannel(), p.asTransientParticipant());
                        // The field is cleared only after sendMessage returns without a
                        // KantaException; on failure the error is logged and the text stays in the
                        // field.
                        editText.setText("");
                    }
					catch (KantaException e)
                    {
                        ErrorLogger.logError(logTag, "Exception thrown when sending message", e);
                    }
                }
            }
        });

        messageTextField = (EmojiEditText) findView(R.id.add_message_textfield);
        messageTextField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
                // The send button turns grey when the field is empty and takes the main colour as
                // soon as it holds any text.
                if (charSequence.length() == 0)
                    sendMessageButton.setTextColor(getResources().getColor(R.color.grey_text_color));
                else
                    sendMessageButton.setTextColor(getResources().getColor(R.color.main_color_kanta));
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The visible frame excludes the area the soft keyboard covers. For example, with
                // a root height of 2000 and a frame bottom of 1200, 800 pixels are hidden, which
                // is above the threshold of 300.
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                double screenHeight = rootView.getRootView().getHeight();
                double dialogHeight = screenHeight - rect.bottom;
                double keyboardThreshold = screenHeight * 0.15;

                // more than 15% of the screen hidden means the soft keyboard has opened
                if (dialogHeight > keyboardThreshold)
                {
                    // The list scrolls only on the change from hidden to shown, so later layout
                    // passes with the keyboard still open do not scroll it again.
                    if (!keyboardVisible)
                    {
                        scrollToLatestMessage();
                        keyboardVisible = true;
                    }
                }
                else if (keyboardVisible)
                    keyboardVisible = false;
            }
        });

        sendPhotoButton = (ImageView) findView(R.id.send_photo_button);
        sendPhotoButton.setColorFilter(getResources().getColor(R.color.main_color_kanta));
        sendPhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showPhotoPickerDialog();
            }
        });

        // Sets the title from the channel subject or the channel name, together with the current
        // connection state.
        showLatestMessage(application.isConnected());
        updateParticipantsSubtitle();
        registerParticipantReceiver();
        // The list opens at its last item; the guard skips the scroll for an empty channel, where
        // the position would be -1.
        if (messagesList.getAdapter().getItemCount() > 0)
            messagesList.scrollToPosition(messagesList.getAdapter().getItemCount() - 1);

        // A read-only channel hides the whole input row, while a channel the user has left keeps
        // the row but disables it.
        if (channel.isReadOnly())
            ((LinearLayout) findView(R.id.chat_input)).setVisibility(View.GONE);

        if (hasLeft)
            disableInput();

        subjectReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The subject broadcast carries a channel id, not the subject text. The text is
                // read back from MessageManager on the UI thread.
                final UUID channelId = (UUID) intent.getExtras().get(EXTRA_CHANNEL_SUBJECT);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Broadcasts for other channels are ignored.
                        if (channel.getChannelId().equals(channelId))
                        {
                            String channelTitle = MessageManager.getInstance().getChannelSubject(channelId).getTextMessage();
                            updateTitle(application.isConnected(), channelTitle);
                        }
                    }
                });
            }
        };
        // Registered here once, and again in every onStart; registerSubjectReceiver removes any
        // earlier registration first.
        registerSubjectReceiver(subjectReceiver, this);

        messagesList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                int pastVisiblesItems = layoutManager.findLastVisibleItemPosition();

                int itemCount = recyclerView.getAdapter().getItemCount();

                // For example, with 20 items and item 19 the last one visible, the list counts as
                // scrolled to the bottom.
                scrolledToBottom = pastVisiblesItems >= itemCount - 1;
            }

        });
        // Before the user has scrolled, the list counts as being at the bottom, since it was just
        // positioned on the last item.
        scrolledToBottom = true;

        emoticonIcon = (ImageView) findViewById(R.id.emoticon_icon);
        // The layout's root view: EmojiPopup needs a view whose context is the activity itself,
        // which the window's root view no longer has on newer Android versions.
        emojiPopup = EmojiPopup.Builder.fromRootView(((ViewGroup) rootView).getChildAt(0))
                .setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener()
                {
                    @Override
                    public void onKeyboardClose()
                    {
                        // When the keyboard closes while the emoji popup is open, the popup is
                        // closed too and the icon goes back to the emotion drawable.
                        if (emojiPopup.isShowing())
                        {
                            emojiPopup.dismiss();
                            emoticonIcon.setImageDrawable(getResources().getDrawable(R.drawable.emotion));
                        }
                    }
                }).build(messageTextField);
    }

    /**
     * An already registered receiver is registered once, not twice. It must be unregistered through
     * the same LocalBroadcastManager; onStop does this.
     */
    public void registerSubjectReceiver(BroadcastReceiver receiver, Context context)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RECEIVE_SUBJECT);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Returns this activity's channel id as a string.
     */
    public String enforceAppLock()
    {
        return channelId.toString();
    }

    private void unregisterSubjectReceiver(BroadcastReceiver receiver, Context context)
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No menu is inflated for a channel the user has left, so the info action is not offered
        // there.
        if (!hasLeft)
            getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            // Opens the same channel info screen as a tap on the action bar.
            case R.id.action_info:
                Intent intent = new Intent(ChannelActivity.this, ChannelInfoActivity.class);
                intent.putExtra("intent.channel.id.key", channelId);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showPhotoPickerDialog()
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden first, so the dialog at the bottom of the screen is not covered
        // by it.
        inputManager.hideSoftInputFromWindow(messageTextField.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(ChannelActivity.this);
        String s1 = getResources().getString(R.string.channel_activity_take_picture);
        String s2 = getResources().getString(R.string.cancel);
        // The handler below relies on this order: 0 is take picture, 1 is gallery, 2 is cancel.
        CharSequence[] options = {s1, getResources().getString(R.string.photo_gallery), s2};
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int option)
            {
                if (option == 0)
                {
                    // With the camera permission the camera page opens at once; otherwise the
                    // permission is requested, and onRequestPermissionsResult opens the page
                    // afterwards.
                    if (PermissionUtil.hasPermission(ChannelActivity.this, Manifest.permission.CAMERA))
                        showUserPhotoFragment();
                    else
                        PermissionUtil.requestPermission(ChannelActivity.this, Manifest.permission.CAMERA);
                }
                else if (option == 1)
                    BitmapUtil.openImagePicker(ChannelActivity.this, REQUEST_CODE_GALLERY);
                else
                    dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        // Must be called before show, since a window feature cannot be requested once the dialog's
        // content exists.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.windowAnimations = R.style.SlideUpDownAnimation;

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to a camera page that is open, before the gallery request code
        // is checked.
        if (userPhotoFragment != null)
            userPhotoFragment.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null)
        {
            try
            {
                Uri filePath = data.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 0;
                // The picked content URI is read through the content resolver, and the descriptor
                // is closed right after decoding.
                AssetFileDescriptor assetFileDescriptor = getContentResolver().openAssetFileDescriptor(filePath, "r");
                FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
                Bitmap photo = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                assetFileDescriptor.close();
                // The decode options decide the outcome: if BitmapUtil.hasBounds accepts them the
                // evaluation fragment opens, and otherwise a bar shows the image-only message for
                // the duration 3.
                if (BitmapUtil.hasBounds(options))
                {
                    // The action bar is hidden while the evaluation fragment covers the content
                    // area; onUseImage shows it again.
                    if (getSupportActionBar() != null)
                        getSupportActionBar().hide();
                    PhotoEvaluationFragment photoEvalFragment = PhotoEvaluationFragment.newInstance(photo, false, false, 0.0f, true);
                    photoEvalFragment.setListener(this);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(android.R.id.content, photoEvalFragment, EVAL_PHOTO_FRAGMENT_TAG);
                    transaction.show(photoEvalFragment);
                    transaction.commit();
                }
                else
                    new TopMessageBar(this).showWithDuration(getResources().getString(R.string.image_file_only), 3);
                if (photo != null)
                    photo.recycle();
            }
            catch (IOException e)
            {
                ErrorLogger.logError(logTag, "Image not found after gallery pick", e);
            }
        }
    }

    /**
     * Input is disabled when the channel can no longer be found, has no participant collection, or
     * has at most one participant.
     */
    private void disableIfAlone()
    {
        Channel fresherChannel = ChannelManager.getInstance().getChannelById(channelId);
        if (fresherChannel == null || fresherChannel.getParticipants() == null || fresherChannel.getParticipants().size() <= 1)
            disableInput();
    }

    /**
     * Greys out and disables the text field, the photo button and the send button. Nothing in this
     * class enables them again; onResume instead recreates the activity when the left-state
     * changes.
     */
    private void disableInput()
    {
        messageTextField.setEnabled(false);
        sendPhotoButton.setEnabled(false);
        sendMessageButton.setEnabled(false);
        sendPhotoButton.setColorFilter(getResources().getColor(R.color.grey_text_color));
        sendPhotoButton.setAlpha(0.2f);
        sendMessageButton.setTextColor(getResources().getColor(R.color.grey_text_color));
    }

    private void registerParticipantReceiver()
    {
        participantReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The same receiver handles both actions below, and broadcasts for other channels
                // are skipped.
                UUID messageChannelId = (UUID) intent.getExtras().get("participant.channel.intent.key");
                if (messageChannelId != null && messageChannelId.equals(channelId))
                    if (intent.getAction().equalsIgnoreCase("participant.current.left.channel.action"))
                        disableInput();
                    else
                        disableIfAlone();
            }
        };
        IntentFilter filter = new IntentFilter("participant.left.channel.action");
        IntentFilter currentLeftFilter = new IntentFilter("participant.current.left.channel.action");
        LocalBroadcastManager.getInstance(KantaApplication.getInstance().getApplicationContext()).registerReceiver(participantReceiver, filter);
        LocalBroadcastManager.getInstance(KantaApplication.getInstance().getApplicationContext()).registerReceiver(participantReceiver, currentLeftFilter);
        receivers.add(participantReceiver);
    }

    private void showLatestMessage(final boolean connected)
    {
        // The channel subject message is used as the title when it exists; otherwise
        // ChannelManager derives a title from the channel.
        final Message lastMessage = MessageManager.getInstance().getChannelSubject(channelId);

        // Posted to the UI thread, since this method is also called from broadcast and connection
        // callbacks.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (lastMessage != null)
                    updateTitle(connected, lastMessage.getTextMessage());
                else
                    updateTitle(connected, ChannelManager.getInstance().getChannelTitle(ChannelManager.getInstance().getChannelById(channelId), ChannelActivity.this));
            }
        });
    }

    private void updateParticipantsSubtitle()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String participantsStr = "";
                // Joins the participants' names with commas and shows the current user as the
                // "you" string. For example, participants P1, the current user and P2 give "P1,
                // <you>, P2".
                Collection<ParticipantChannel> channelParticipants = ChannelManager.getInstance().getChannelById(channelId).getParticipants();
                Object[] participants = channelParticipants.toArray();
                for (Object participantChannelObj : participants)
                {
                    ParticipantChannel participantChannel = (ParticipantChannel) participantChannelObj;
                    Participant participant = participantChannel.getParticipant();
                    if (!participantsStr.equals(""))
                        participantsStr += ", ";
                    if (participant.getParticipantId().equals(ParticipantManager.getInstance().getCurrentUser().getParticipantId()))
                        participantsStr += getResources().getString(R.string.you);
                    else
                        participantsStr += participant.getDisplayName();
                }
                updateSubtitle(participantsStr);
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The channel is marked read on leaving the screen, unless the user has left it.
        if (!ChannelManager.getInstance().getChannelById(channelId).isHasLeft())
            ChannelManager.getInstance().markChannelRead(channelId);
        // Clears the current channel that onResume sets.
        MessageManager.getInstance().setCurrentChannel(null);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (participantReceiver != null)
            try
            {
                unregisterReceiver(participantReceiver);
            }
            catch (IllegalArgumentException e)
            {
                Log.d(logTag, "register was not registered");
            }

        if (subjectReceiver != null)
            unregisterSubjectReceiver(subjectReceiver, this);
        adapter.unregister();
        // The subtitle is blanked, and onResume builds it again.
        updateSubtitle("");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (participantReceiver == null)
            registerParticipantReceiver();

        // Registers the subject receiver built in onCreate again, since onStop removed it.
        if (subjectReceiver != null)
            registerSubjectReceiver(subjectReceiver, this);

        // Checks the live channel state, not the hasLeft field, so a leave that happened while the
        // activity was stopped still disables input.
        if (ChannelManager.getInstance().getChannelById(channelId).isHasLeft())
            disableInput();
        // Reconnects the adapter's own registration, which onStop released.
        adapter.reregister();
        scrollToLatestMessage();
    }

    private void scrollToLatestMessage()
    {
        // With unread messages, the list scrolls to the first of them. For example, 50 items and 5
        // unread give position 45. Without unread messages, the list is stacked from the end
        // instead.
        if (adapter.getUnreadPosition() > 0)
        {
            int pos = adapter.getItemCount() - adapter.getUnreadPosition();
            messagesList.scrollToPosition(pos);
        }
        else
            layoutManager.setStackFromEnd(true);
    }

    private void sendPhotoMessage(Bitmap photo)
    {
        // A null bitmap sends nothing. The message is built by MessageManager first and then
        // handed to the connect service; a KantaException is logged only.
        if (photo != null)
        {
            Participant p = ParticipantManager.getInstance().getCurrentUser();
            TransientMessage photoMessage = MessageManager.getInstance().sendPhotoMessage(photo, channel, p);
            try
            {
                ConnectServiceProvider.getConnectService().sendMessage(photoMessage, channel.asTransientChannel(), p.asTransientParticipant());
            }
			catch (KantaException e)
            {
                ErrorLogger.logError(logTag, "Exception thrown when sending message", e);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the camera page when it is open, and then shows the action bar again;
        // only when there was no such page is the default back handling used.
        if (!removeFragmentByTag(USER_PHOTO_FRAGMENT_TAG))
            super.onBackPressed();
        else if (getSupportActionBar() != null)
            getSupportActionBar().show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The activity is recreated when the channel became left after onCreate, so the menu, the
        // action bar click and the input are all rebuilt for the left state.
        if (ChannelManager.getInstance().getChannelById(channelId).isHasLeft() && !hasLeft)
            recreate();

        // A new receiver is made on each resume and added to the inherited receivers list. It
        // refreshes the title whenever BroadcastRegistry reports a channel subject message for
        // this channel.
        BroadcastReceiver channelSubjectReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                showLatestMessage(application.isConnected());
            }
        };
        receivers.add(channelSubjectReceiver);
        BroadcastRegistry.getInstance(this).registerReceiver(channelSubjectReceiver, channelId, MessageType.CHANNEL_SUBJECT);

        showLatestMessage(application.isConnected());
        updateParticipantsSubtitle();
        // The unread offset is recomputed on each resume, and the boundary is set to the resume
        // time.
        adapter.setUnreadPosition((int) MessageManager.getInstance().countUnread(channel));
        adapter.setUnreadBoundary(new Date());
        // Marks this channel as the one on screen until onPause clears it again.
        MessageManager.getInstance().setCurrentChannel(channelId);
    }

    @Override
    public void onMessageSelected(Message message)
    {
        // The list follows a message to the bottom when it came from the current user, or when the
        // user was already at the bottom, and then keeps counting as at the bottom.
        if (message.getParticipant() == ParticipantManager.getInstance().getCurrentUser() || scrolledToBottom)
        {
            messagesList.smoothScrollToPosition(messagesList.getAdapter().getItemCount() - 1);
            scrolledToBottom = true;
        }
    }

    private void showUserPhotoFragment()
    {
        // The page is kept in a field so that onActivityResult can forward results to it.
        userPhotoFragment = new ChannelPhotoFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Added over the whole content area under a tag, so that onBackPressed and
        // removeUserPhotoFragment can find it again.
        transaction.add(android.R.id.content, userPhotoFragment, USER_PHOTO_FRAGMENT_TAG);
        transaction.show(userPhotoFragment);
        transaction.commit();

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showUserPhotoFragment();
    }

    @Override
    public void onConnectionChanged(boolean visible)
    {
        // The flag is passed on as the connection state shown with the title.
        showLatestMessage(visible);
    }

    @Override
    public void onUseImage(Bitmap photo)
    {
        // The evaluation fragment is removed before the photo is sent. Afterwards the system UI
        // flags are reset and the action bar returns, which undoes the state set when the fragment
        // opened.
        removeEvalPhotoFragment();
        sendPhotoMessage(photo);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (getSupportActionBar() != null)
            getSupportActionBar().show();
    }

    @Override
    public void onNewImage(boolean allowNewPhoto)
    {
        // Only when the evaluation fragment allows another photo does it close and the gallery
        // reopen; the new pick returns to onActivityResult under the same request code.
        if (allowNewPhoto)
        {
            removeEvalPhotoFragment();
            BitmapUtil.openImagePicker(this, REQUEST_CODE_GALLERY);
        }
    }

    private void removeEvalPhotoFragment()
    {
        Fragment currentFragment = getFragmentManager().findFragmentByTag(EVAL_PHOTO_FRAGMENT_TAG);
        if (currentFragment != null)
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(currentFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes this activity from the static list of connection listeners, so connection
        // changes no longer reach it.
        KantaApplication.connectionListeners.remove(this);
    }

    private void removeUserPhotoFragment()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(getFragmentManager().findFragmentByTag(USER_PHOTO_FRAGMENT_TAG));
        transaction.commit();
    }

    public void onEmotionIconClick(View view)
    {
        // Toggles between the emoji popup and the keyboard, and the icon shows the mode the next
        // tap switches to.
        if (emojiPopup.isShowing())
        {
            emoticonIcon.setImageDrawable(getResources().getDrawable(R.drawable.emotion));
            emojiPopup.dismiss();
        }
        else
        {
            emoticonIcon.setImageDrawable(getResources().getDrawable(R.drawable.keyboard));
            emojiPopup.toggle();
        }
    }

    /**
     * The camera page of the photo button. A named public static class: the framework's
     * FragmentManager refuses anonymous fragments.
     */
    public static class ChannelPhotoFragment extends UserPhotoFragment
    {
        /**
         * Uses the back camera.
         */
        public ChannelPhotoFragment()
        {
            super(false, CameraFragment.CAMERA_BACK);
        }

        @Override
        public void onImageReady(Bitmap bitmap)
        {
            // The host must be a ChannelActivity, since the photo is sent and the page removed
            // through its methods; the action bar it hid comes back afterwards.
            ChannelActivity activity = (ChannelActivity) getActivity();
            activity.sendPhotoMessage(bitmap);
            activity.removeUserPhotoFragment();
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().show();
        }
    }
}
