/*
 * Posts one vote for a tag option and reports the outcome to a VoteListener, with a locally stored
 * per-vote flag blocking a second vote. The setters fill the state that postData reads, so
 * context, vote id, option index and count must be set before postData is called; index and count
 * default to 0. The request goes through the inherited loadData. The local flag is written only
 * after the server answers successfully.
 */
package cn.com.dalsano.zalrivik.venvy.util;

import android.content.Context;

import cn.com.dalsano.zalrivik.venvy.controller.BaseLoadController;
import cn.com.dalsano.zalrivik.venvy.entry.listeners.VoteListener;
import cn.com.dalsano.zalrivik.venvy.url.UrlContent;
import cn.com.dalsano.zalrivik.venvy.util.mangguo.PreferenceMgVoteUtil;
import cn.com.venvy.common.http.HttpRequest;
import cn.com.venvy.common.http.base.IRequestHandler;
import cn.com.venvy.common.http.base.IResponse;
import cn.com.venvy.common.http.base.Request;
import cn.com.venvy.common.interf.IPostData;
import cn.com.venvy.common.utils.VenvyUIUtil;

import java.util.HashMap;

public class PandaVoteUtil extends BaseLoadController implements IPostData<Void> {
    private Context context;
    private String voteId;
    private int index = 0;
    private int count;
    private VoteListener voteListener;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setVoteListener(VoteListener voteListener) {
        this.voteListener = voteListener;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void postData(Void aVoid) {
        // The already-voted check is purely local: the listener gets failure code 1 and no request
        // is made.
        if (PreferenceMgVoteUtil.isPandaVoted(context, voteId)) {
            if (voteListener != null) {
                voteListener.voteFailed(voteId, 1, "抱歉，您已经投过票");
            }
        } else {
            String url = UrlContent.LIVE_VOTE_OPTION + voteId + "/vote";
            HashMap<String, String> params = new HashMap<>();
            params.put(UrlContent.BODY_VOTE_OPTION_INDEX, "" + index);
            params.put(UrlContent.BODY_VOTE_MULTIPLE, "" + 1);
            params.put("count", "" + count);
            HttpRequest httpRequest = HttpRequest.post(url, params);
            HashMap<String, String> head = new HashMap<>();
            head.put("Accept", "application/json");
            loadData(httpRequest, new IRequestHandler.RequestHandlerAdapter() {
                @Override
                public void requestFinish(Request request, IResponse response) {
                    // A failed response returns here silently, so the listener hears neither
                    // success nor failure in that case.
                    if (!response.isSuccess()) {
                        return;
                    }
                    // Recording the vote and notifying happen together on the UI thread, so a
                    // listener sees success only after the flag that blocks a repeat vote is
                    // stored.
                    VenvyUIUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceMgVoteUtil.pandaVoted(context, voteId);
                            if (voteListener != null) {
                                voteListener.voteSuccess(voteId);
                            }
                        }
                    });
                }
            });
        }
    }
}
