package oms.mmc.app.almanac.ui.note;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.AlcBaseActivity;
import oms.mmc.app.almanac.ui.note.fragment.NoteListFragment;

public class RiChengHistroyActivity extends AlcBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alc_activity_note_richeng_histroy);
        setTitleText(R.string.alc_notes_richeng_histroy_title);

        NoteListFragment fragment = new NoteListFragment();

        // A replace in onCreate means a recreated activity swaps any restored fragment for a new
        // one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.alc_note_histroy_home, fragment)
                .commitAllowingStateLoss();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // the search button onOptionsItemSelected answers, without the add button
        getMenuInflater().inflate(R.menu.alc_toolbar_menu_note, menu);
        menu.findItem(R.id.alc_menu_note_add).setVisible(false);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.alc_menu_search) {
        	Intent intent = new Intent(this, NotesSearchActivity.class);
        	// true makes NotesSearchActivity search deleted notes and leave festivals out.
        	intent.putExtra("ext_data_1", true);
            startActivity(intent);
            onEvent("记事列表查询");
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
