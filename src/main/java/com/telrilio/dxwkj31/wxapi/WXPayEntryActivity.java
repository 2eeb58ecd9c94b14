/*
 * Shows the outcome of a WeChat Pay request. In onCreate and in each later onNewIntent, the intent
 * is passed to the WeChat API, which reports back through onResp. onResp turns the response error
 * code into a message in show2, so show2 is bound before handleIntent runs. The back button closes
 * this screen and opens MineOrderActivity.
 */
package com.telrilio.dxwkj31.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.dxwkj31.MineOrderActivity;
import com.telrilio.dxwkj31.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Shows the WeChat Pay result. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    /**
     * Created in onCreate and reused by onNewIntent.
     */
    private IWXAPI api;
    TextView show2;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_pay_web2);
        show2 = (TextView)findViewById(R.id.show2);
        show2.setText("支付结果");
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        
        ImageView back_text =(ImageView)findViewById(R.id.techan_back);
        back_text.setOnClickListener(new View.OnClickListener() {
        	
				@Override
				public void onClick(View v) {
                  // finish only schedules the close, so starting MineOrderActivity afterwards
                  // still works.
                  WXPayEntryActivity.this.finish();
                  Intent intent_order=new Intent(WXPayEntryActivity.this,MineOrderActivity.class);
				  WXPayEntryActivity.this.startActivity(intent_order);
				}
			});
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls return this newer intent, not the one the activity
		// started with.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes are checked in turn; any code not listed here falls through to the final branch.
		if(resp.errCode==BaseResp.ErrCode.ERR_AUTH_DENIED){
		    show2.setText("支付失败,认证被否决");
		}else if(resp.errCode==BaseResp.ErrCode.ERR_COMM){
		    show2.setText("支付失败,未知错误");
		}else if(resp.errCode==BaseResp.ErrCode.ERR_OK){
		    show2.setText("支付成功");
	    }else if(resp.errCode==BaseResp.ErrCode.ERR_SENT_FAILED){
	    	show2.setText("支付失败,发送失败");
	    }else if(resp.errCode==BaseResp.ErrCode.ERR_UNSUPPORT){
	    	show2.setText("支付失败,不支持");
	    }else if(resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
	    	show2.setText("支付失败,用户取消");
		}else{
			show2.setText("支付失败,支付遇到未知问题");
	    }
	}
}
