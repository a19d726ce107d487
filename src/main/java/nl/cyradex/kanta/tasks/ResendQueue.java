/*
 * Keeps outgoing channel messages and resends them until they come back on the channel or grow too
 * old. The constructor seeds the queue from the message handler's recent messages. run starts a
 * timer that every two seconds looks at the head entry only, resends it while the messenger is
 * connected, and drops it once its message is over two minutes old. onChannelMessage removes the
 * entry whose message id matches a message seen on the channel.
 */
package nl.cyradex.kanta.tasks;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import nl.cyradex.kanta.KantaClient;
import nl.cyradex.kanta.KantaClientSettings;
import nl.cyradex.kanta.connection.ChannelListener;
import nl.cyradex.kanta.model.kantaconnect.TransientChannel;
import nl.cyradex.kanta.model.kantaconnect.TransientMessage;
import nl.cyradex.kanta.model.kantaconnect.TransientParticipant;
import nl.cyradex.kanta.util.AppLogger;

public class ResendQueue implements Runnable, ChannelListener {
  private Timer timer;
  /**
   * Shared by the timer thread and the callers of enqueue and onChannelMessage, hence a concurrent
   * queue.
   */
  private BlockingQueue<ResendEntry> resendQueue = new LinkedBlockingQueue<>();
  private final long maxAgeMs;
  private KantaClient service;

  public ResendQueue(KantaClientSettings settings, KantaClient service) {
    // Two minutes, measured from the message's own construction time, not from when it was queued.
    maxAgeMs = 120000L;
    this.service = service;
    timer = new Timer();
    final List<ChannelParticipantContext> timedOutMessages = settings.getMessageHandler().getRecentMessages();
    if(timedOutMessages != null) {
      for (ChannelParticipantContext ctx : timedOutMessages) {
        AppLogger.debug("Bericht: " + new String(ctx.getMessage().getContent()));
        this.enqueue(ctx.getMessage(), ctx.getChannel(), ctx.getParticipant());
      }
    }
  }

  @Override
  public void run() {
    // peek leaves the head in place, so later entries wait until the head is acknowledged or
    // expires.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        try {
          if(!resendQueue.isEmpty() && service.getMessenger().isConnected()) {
            ResendEntry entry = resendQueue.peek();
            if(entry != null && entry.isResendDue()) {

              // Example: an entry queued at t=0 with the timer started then is resent at the 2000
              // ms tick, then at each tick, and dropped at the first due tick past 120000 ms.
              if(System.currentTimeMillis() - entry.getConstructionTime() <= maxAgeMs) {
                entry.resend(service);
                AppLogger.debug("Resending message " + entry.message.getMessageId());
              } else {
                //message is too old, we will stop trying to send it.
                resendQueue.remove(entry);
                AppLogger.debug("message admissiontime is more than two minutes ago: " + new Date(entry.getConstructionTime()).toString());
              }
            }
          }
        } catch(Exception e) {
          // An exception escaping a TimerTask cancels its Timer, so catching here keeps the checks
          // running.
          AppLogger.errorWithException("Task interrupted", e);
        }
      }
    }, 0, 2000); // check every two seconds
  }

  public void enqueue(TransientMessage message, TransientChannel channel, TransientParticipant participant) {
    ResendEntry resendEntry = new ResendEntry(message, channel, participant);
    // contains uses ResendEntry.equals, so a message id already queued is not added twice.
    if(!resendQueue.contains(resendEntry)) {
      resendQueue.add(resendEntry);
    } else {
      AppLogger.debug("Message already in resendQueue");
    }
  }

  @Override
  public void onChannelMessage(TransientMessage message, TransientChannel channel, TransientParticipant participant) {
    // A new entry with the same message id finds the queued one through equals; remove yields
    // false if none was queued.
    ResendEntry resendEntry = new ResendEntry(message, channel, participant);
    AppLogger.debug("Message succesfully removed from resendQueue: " + resendQueue.remove(resendEntry));
  }

  public void stop() {
    timer.cancel();
  }

  /**
   * A cancelled Timer cannot schedule again, so a fresh one is made; it stays idle until run is
   * called.
   */
  public void restart() {
    timer = new Timer();
  }

  private class ResendEntry implements Comparable {
    private TransientMessage message;
    private TransientChannel channel;
    private TransientParticipant participant;
    private long constructionTime;
    private long lastSentTime;
    public static final long RESEND_INTERVAL_MS = 1000;

    public ResendEntry(TransientMessage message, TransientChannel channel, TransientParticipant participant) {
      this.message = message;
      this.channel = channel;
      this.participant = participant;
      this.constructionTime = message.getConstructionTime().getTime();
      this.lastSentTime = System.currentTimeMillis();
    }

    @Override
    public int compareTo(Object o) {
      return o == this ? 0 : constructionTime < ((ResendEntry) o).constructionTime ? -1 : constructionTime > ((ResendEntry) o).constructionTime ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ResendEntry other = (ResendEntry) o;
      return message.getMessageId().equals(other.message.getMessageId());
    }

    @Override
    public int hashCode() {
      return message.hashCode();
    }

    public long getConstructionTime() {
      return this.constructionTime;
    }

    public boolean isResendDue() {
      // Due only once more than RESEND_INTERVAL_MS has passed since the last send or since the
      // entry was made.
      return (lastSentTime + RESEND_INTERVAL_MS) < System.currentTimeMillis();
    }

    public void resend(KantaClient service) {
      // The time is recorded before sending, so a send that throws still waits a full interval.
      lastSentTime = System.currentTimeMillis();
      service.sendChannelMessage(message, channel, participant);
    }
  }
}
