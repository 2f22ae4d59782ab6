/*
 * Callback for a vote's result: success with its id, or failure with a code and message.
 */
package cn.com.dalsano.zalrivik.venvy.entry.listeners;

public interface VoteListener {
    void voteSuccess(String voteId);

    void voteFailed(String voteId, int code, String msg);
}
