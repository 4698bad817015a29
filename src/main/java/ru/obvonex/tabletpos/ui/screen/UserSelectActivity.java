/*
 * Login picker screen. initContent builds one styled button per Item from DictionaryRepository;
 * each button is tagged with its Item and all of them share one click listener. Clicking an item
 * without a password hash authenticates it through SessionManager, journals the login text loaded
 * in initViews, and returns RESULT_OK. Clicking an item with a hash opens LoginActivity with its
 * id, and a RESULT_OK from there is journaled and returned the same way. Back returns result code
 * 102.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.screen.base.BaseNestedActivity;

public class UserSelectActivity extends BaseNestedActivity {
	
	private String loginEventText;

	@Override
	protected void initContent() {
		ViewGroup container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_user_select, arenaLayout);
		if (container != null) {
			LinearLayout usersLayout = (LinearLayout) container.findViewById(R.id.layout_users);
			//create buttons
			List<Item> items = DictionaryRepository.getInstance().getItems(); 
			
			// The listener is created lazily on the first item and reused for every button; with
			// an empty item list no listener is made and the layout stays empty.
			View.OnClickListener listener = null; 
			for (Item item: items) {
				// Each button gets its own themed context so the MainstreamButtonBlueBig style
				// applies when it is constructed.
				ContextThemeWrapper myWrapper = new ContextThemeWrapper(this, R.style.MainstreamButtonBlueBig);
				Button btn = new Button(myWrapper);
				btn.setText(((Item) item).getName());
				// The tag carries the Item through to onUserClicked, which reads it back from the
				// clicked view.
				btn.setTag(item);
				
				Resources r = getResources();
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) r.getDimension(R.dimen.buttonsize_mainstream_big_width), 
				(int) r.getDimension(R.dimen.buttonsize_mainstream_height));
				params.setMargins(0, (int) r.getDimension(R.dimen.def_activity_mini_margin), 0, 0);
				btn.setLayoutParams(params);
				
				if (listener == null)
					listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onUserClicked(v);
						}
					};
				
				btn.setOnClickListener(listener);
				btn.setBackgroundDrawable(r.getDrawable(R.drawable.mainstream_button_background_blue));
				btn.setTextColor(r.getColor(R.color.mainstream_button_textcolor));
				
				usersLayout.addView(btn);
			}
		}
	}

	@Override
	protected Integer getCaptionResId() {
		return R.string.act_user_select_caption;
	}

	@Override
	protected void initViews() {
		loginEventText = getResources().getString(R.string.registered_event_login_text);
	}

	private void onUserClicked(View v) {
		Object tag = v.getTag();
		if (tag != null) {
			Item item = (Item) tag;
			
			if (!item.hasPasswordHash()) {

				//user without password 
				SessionManager.getInstance().authenticate(item.getCode(), null);

				EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM, loginEventText);

				//close self
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
			else {
				//open password check
				startActivityForResult(new Intent(UserSelectActivity.this, LoginActivity.class).putExtra("userId", item.getId()), requestCodeFor(LoginActivity.class));
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// custom result code reported to the caller when going back
		setResult(102, new Intent());
		finish();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies to other requests, and non-OK results from LoginActivity, are ignored, so the
		// picker stays open for another choice.
		if (requestCode == requestCodeFor(LoginActivity.class))
			if (resultCode == Activity.RESULT_OK) {
				//user has logged in
				Log.d("TabletPOS", "App: We hope that user logged in");

				EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM, loginEventText);

				//request to main activity
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
	};
}
