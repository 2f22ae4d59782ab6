package cn.com.zalrivik.venvy.listener;

/**
 * A vote for the option objectId.
 */
public interface OnVideoOsVoteOptionItemClickListener {
    void onVoteOptionItemClickListener(String objectId);
}
