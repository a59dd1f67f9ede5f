// Stand-in for the Agora signalling SDK's base class io.agora.AgoraAPI, holder of the CallBack the app's handler extends.
package io.agora;

public abstract class AgoraAPI {

    /**
     * 信令回调，所有方法默认不做任何事，使用者只覆盖需要的。
     */
    public static class CallBack {

        /**
         * The SDK's CallBack has more hooks, such as channel joins and reconnects; this stub keeps
         * only login, query, message and invite ones.
         */
        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        public void onQueryUserStatusResult(String name, String status) {
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
        }

        public void onMessageSendSuccess(String messageID) {
        }

        public void onMessageSendError(String messageID, int ecode) {
        }

        public void onInviteReceived(String channelID, String account, int uid, String extra) {
        }

        public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        }

        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        }

        public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        }

        public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
        }

        public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        }

        public void onInviteEndByMyself(String channelID, String account, int uid) {
        }
    }
}
