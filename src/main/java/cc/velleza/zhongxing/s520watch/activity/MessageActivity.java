/*
 * Empty BaseActivity subclass whose initViews and registerListeners do nothing.
 */
package cc.velleza.zhongxing.s520watch.activity;

public class MessageActivity extends BaseActivity{

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }
}
