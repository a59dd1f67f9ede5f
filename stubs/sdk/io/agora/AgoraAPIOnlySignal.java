// Stand-in for the Agora signalling client io.agora.AgoraAPIOnlySignal: an in-process relay between the clients of this process.
package io.agora;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each client is one signalling connection. Logged-in accounts are kept in a static map, so a second
 * client in the same process (a test playing the patient) reaches the first one. Callbacks run
 * synchronously on the caller's thread; those fired before callbackSet are kept and handed over
 * when a callback is set.
 */
public class AgoraAPIOnlySignal extends AgoraAPI {

    private interface Event {
        void fire(CallBack cb);
    }

    //已登录的账号 -> 客户端
    private static final Map<String, AgoraAPIOnlySignal> online = new HashMap<>();

    private CallBack callback;

    private final List<Event> pending = new ArrayList<>();

    //本客户端登录的账号
    private String account;

    private AgoraAPIOnlySignal() {
    }

    /**
     * Each call builds a new client and ignores the context and app id, whereas the Agora
     * signalling SDK hands back one shared instance.
     */
    public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
        return new AgoraAPIOnlySignal();
    }

    public synchronized void callbackSet(CallBack cb) {
        callback = cb;
        for (Event e : pending) {
            e.fire(cb);
        }
        pending.clear();
    }

    private void send(Event e) {
        CallBack cb;
        synchronized (this) {
            cb = callback;
            if (cb == null) {
                pending.add(e);
                return;
            }
        }
        e.fire(cb);
    }

    private static AgoraAPIOnlySignal find(String account) {
        synchronized (online) {
            return account == null ? null : online.get(account);
        }
    }

    public void login2(String appId, String account, String token, final int uid, String deviceID,
                       int retry_time_in_s, int retry_count) {
        // Any non-empty token logs in here, and the retry settings are ignored; the Agora SDK
        // checks the token with its servers and retries as asked.
        if (token == null || token.isEmpty()) {
            send(new Event() {
                public void fire(CallBack cb) {
                    cb.onLoginFailed(1);
                }
            });
            return;
        }
        this.account = account;
        synchronized (online) {
            online.put(account, this);
        }
        send(new Event() {
            public void fire(CallBack cb) {
                cb.onLoginSuccess(uid, 0);
            }
        });
    }

    public void logout() {
        synchronized (online) {
            if (account != null && online.get(account) == this) {
                online.remove(account);
            }
        }
        account = null;
        send(new Event() {
            public void fire(CallBack cb) {
                cb.onLogout(0);
            }
        });
    }

    public void queryUserStatus(final String account) {
        final String status = find(account) != null ? "1" : "0";
        send(new Event() {
            public void fire(CallBack cb) {
                cb.onQueryUserStatusResult(account, status);
            }
        });
    }

    public void messageInstantSend(String account, int uid, final String msg, final String msgID) {
        AgoraAPIOnlySignal peer = find(account);
        if (peer == null) {
            send(new Event() {
                public void fire(CallBack cb) {
                    cb.onMessageSendError(msgID, 1);
                }
            });
            return;
        }
        final String sender = this.account;
        peer.send(new Event() {
            public void fire(CallBack cb) {
                // The sender's uid reaches the receiver as 0 here, where the Agora SDK passes the
                // uid the sender logged in with.
                cb.onMessageInstantReceive(sender, 0, msg);
            }
        });
        send(new Event() {
            public void fire(CallBack cb) {
                cb.onMessageSendSuccess(msgID);
            }
        });
    }

    public void channelInviteUser2(final String channelID, final String account, final String extra) {
        AgoraAPIOnlySignal peer = find(account);
        if (peer == null) {
            send(new Event() {
                public void fire(CallBack cb) {
                    cb.onInviteFailed(channelID, account, 0, 1, extra);
                }
            });
            return;
        }
        final String sender = this.account;
        peer.send(new Event() {
            public void fire(CallBack cb) {
                cb.onInviteReceived(channelID, sender, 0, extra);
            }
        });
        send(new Event() {
            public void fire(CallBack cb) {
                cb.onInviteReceivedByPeer(channelID, account, 0);
            }
        });
    }

    public void channelInviteEnd(final String channelID, final String account, final int uid) {
        AgoraAPIOnlySignal peer = find(account);
        final String sender = this.account;
        if (peer != null) {
            peer.send(new Event() {
                public void fire(CallBack cb) {
                    cb.onInviteEndByPeer(channelID, sender, 0, "");
                }
            });
        }
        send(new Event() {
            public void fire(CallBack cb) {
                cb.onInviteEndByMyself(channelID, account, uid);
            }
        });
    }

    public void channelInviteAccept(final String channelID, String account, int uid, final String extra) {
        AgoraAPIOnlySignal inviter = find(account);
        final String acceptor = this.account;
        if (inviter != null) {
            inviter.send(new Event() {
                public void fire(CallBack cb) {
                    cb.onInviteAcceptedByPeer(channelID, acceptor, 0, extra);
                }
            });
        }
    }

    public void channelInviteRefuse(final String channelID, String account, int uid, final String extra) {
        AgoraAPIOnlySignal inviter = find(account);
        final String refuser = this.account;
        if (inviter != null) {
            inviter.send(new Event() {
                public void fire(CallBack cb) {
                    cb.onInviteRefusedByPeer(channelID, refuser, 0, extra);
                }
            });
        }
    }
}
