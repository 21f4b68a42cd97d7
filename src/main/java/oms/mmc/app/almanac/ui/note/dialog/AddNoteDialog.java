/*
 * Chooser dialog for adding a note. Each option logs the chosen kind, opens the matching editor
 * through AlmanacNoteHelper and dismisses the dialog, while tapping the outer layout only
 * dismisses it.
 */
package oms.mmc.app.almanac.ui.note.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.EventLogger;

public class AddNoteDialog extends Dialog implements View.OnClickListener {

  private Activity aty;


  /**
   * Milliseconds captured when the dialog is built, passed to openRicheng for both the schedule
   * and the birthday choice.
   */
  private long createTime;

  public AddNoteDialog(Activity aty) {
    super(aty, R.style.alc_yueli_jishi_style);
    this.aty = aty;
    setContentView(R.layout.alc_layout_notes_add_dialog);
    createTime = System.currentTimeMillis();

    findViewById(R.id.alc_layout_jishi_ll).setOnClickListener(this);
    findViewById(R.id.alc_note_dialog_bianqian_tv).setOnClickListener(this);
    findViewById(R.id.alc_note_dialog_richeng_tv).setOnClickListener(this);
    findViewById(R.id.alc_note_dialog_birth_tv).setOnClickListener(this);
    findViewById(R.id.alc_note_dialog_jieri_tv).setOnClickListener(this);
    // These are the host activity's window attributes: full width and height, with y set to half
    // the display height, applied through onWindowAttributesChanged.
    WindowManager.LayoutParams params = aty.getWindow().getAttributes();
    params.x = 0;
    params.y = aty.getWindowManager().getDefaultDisplay().getHeight() / 2;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    aty.onWindowAttributesChanged(params);
  }


  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.alc_layout_jishi_ll) {
      // The isShowing check makes a repeated tap on the background harmless.
      if (isShowing()) {
        dismiss();
      }
    } else if (v.getId() == R.id.alc_note_dialog_bianqian_tv) {
      EventLogger.logAddJishi(getContext(), "便签");
      AlmanacNoteHelper.openBianQianAdd(aty);
      dismiss();
    } else if (v.getId() == R.id.alc_note_dialog_richeng_tv) {
      EventLogger.logAddJishi(getContext(), "日程");
      AlmanacNoteHelper.openRicheng(aty, null, createTime, true, false);
      dismiss();
    } else if (v.getId() == R.id.alc_note_dialog_birth_tv) {
      EventLogger.logAddJishi(getContext(), "生日");
      // Birthday reuses the schedule editor; only the last flag differs from the schedule branch.
      AlmanacNoteHelper.openRicheng(aty, null, createTime, true, true);
      dismiss();
    } else if (v.getId() == R.id.alc_note_dialog_jieri_tv) {
    }
  }

}
