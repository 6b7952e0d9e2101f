/*
 * Asks for a password before opening the entry at UpdateService.pos in UpdateService.reminds. The
 * entered text is compared with the default shared preferences value stored under the entry's name
 * plus pass. On a match, the entry's body prefix picks which editor activity to start. The
 * activity shows only an empty layout under the dialog and finishes once an editor is launched.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PassActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.code2);
		dialog.setTitle(R.string.confirmpass);
		// Cancelling the dialog dismisses it but leaves this activity open with its empty layout.
		dialog.setCancelable(true);
		final EditText value = (EditText) dialog.findViewById(R.id.editText1);
		Button button = (Button) dialog.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Missing keys default to an empty string. A wrong entry keeps the dialog open and
				// shows no message.
				if (value.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(PassActivity.this).getString(UpdateService.reminds.get(UpdateService.pos).getName()+"pass", ""))) {
					dialog.dismiss();
					// Prefixes are tested in this order and the first match wins. For example, a
					// body starting with Record opens RecordActivity, and one starting with
					// ShopList matches the Shop branch. Any other body falls through to
					// AddActivity.
					if (UpdateService.reminds.get(UpdateService.pos).getBody().startsWith("drawing")) {
						Intent intent = new Intent(PassActivity.this, PictureActivity.class);
						// Every branch passes new as false along with the entry's name, body and
						// color, so the editor opens the existing entry rather than starting a
						// blank one.
						intent.putExtra("new", false);
						intent.putExtra("name", UpdateService.reminds.get(UpdateService.pos).getName());
						intent.putExtra("body", UpdateService.reminds.get(UpdateService.pos).getBody());
						intent.putExtra("color", UpdateService.reminds.get(UpdateService.pos).getColor());
						startActivity(intent);
						// Finishing here removes the password screen, so Back from the editor does
						// not return to it.
						finish();
					} else if (UpdateService.reminds.get(UpdateService.pos).getBody().startsWith("Camera")) {
						Intent intent = new Intent(PassActivity.this, CameraActivity.class);
						intent.putExtra("new", false);
						intent.putExtra("name", UpdateService.reminds.get(UpdateService.pos).getName());
						intent.putExtra("body", UpdateService.reminds.get(UpdateService.pos).getBody());
						intent.putExtra("color", UpdateService.reminds.get(UpdateService.pos).getColor());
						startActivity(intent);
						finish();
					} else if (UpdateService.reminds.get(UpdateService.pos).getBody().startsWith("PhotoText")) {
						Intent intent = new Intent(PassActivity.this, CameraTextActivity.class);
						intent.putExtra("new", false);
						intent.putExtra("name", UpdateService.reminds.get(UpdateService.pos).getName());
						intent.putExtra("body", UpdateService.reminds.get(UpdateService.pos).getBody());
						intent.putExtra("color", UpdateService.reminds.get(UpdateService.pos).getColor());
						startActivity(intent);
						finish();
					} else if (UpdateService.reminds.get(UpdateService.pos).getBody().startsWith("GalleryText")) {
						Intent intent = new Intent(PassActivity.this, GalleryTextActivity.class);
						intent.putExtra("new", false);
						intent.putExtra("name", UpdateService.reminds.get(UpdateService.pos).getName());
						intent.putExtra("body", UpdateService.reminds.get(UpdateService.pos).getBody());
						intent.putExtra("color", UpdateService.reminds.get(UpdateService.pos).getColor());
						startActivity(intent);
						finish();
					} else if (UpdateService.reminds.get(UpdateService.pos).getBody().startsWith("Record")) {
						Intent intent = new Intent(PassActivity.this, RecordActivity.class);
						intent.putExtra("new", false);
						intent.putExtra("name", UpdateService.reminds.get(UpdateService.pos).getName());
						intent.putExtra("body", UpdateService.reminds.get(UpdateService.pos).getBody());
						intent.putExtra("color", UpdateService.reminds.get(UpdateService.pos).getColor());
						startActivity(intent);
						finish();
					} else if (UpdateService.reminds.get(UpdateService.pos).getBody().startsWith("Shop")) {
						Intent intent = new Intent(PassActivity.this, BuyActivity.class);
						intent.putExtra("new", false);
						intent.putExtra("name", UpdateService.reminds.get(UpdateService.pos).getName());
						intent.putExtra("body", UpdateService.reminds.get(UpdateService.pos).getBody());
						intent.putExtra("color", UpdateService.reminds.get(UpdateService.pos).getColor());
						startActivity(intent);
						finish();
					} else if (UpdateService.reminds.get(UpdateService.pos).getBody().startsWith("Video")) {
                        Intent intent = new Intent(PassActivity.this, VideoActivity.class);
                        intent.putExtra("new", false);
                        intent.putExtra("name", UpdateService.reminds.get(UpdateService.pos).getName());
                        intent.putExtra("body", UpdateService.reminds.get(UpdateService.pos).getBody());
                        intent.putExtra("color", UpdateService.reminds.get(UpdateService.pos).getColor());
                        startActivity(intent);
                        finish();
                    } else {
						// The fallback for bodies matching none of the listed prefixes.
						Intent intent = new Intent(PassActivity.this, AddActivity.class);
						intent.putExtra("new", false);
						intent.putExtra("name", UpdateService.reminds.get(UpdateService.pos).getName());
						intent.putExtra("body", UpdateService.reminds.get(UpdateService.pos).getBody());
						intent.putExtra("color", UpdateService.reminds.get(UpdateService.pos).getColor());
						startActivity(intent);
						finish();
					}
				}
			}
		});
		dialog.show();
	}

}
