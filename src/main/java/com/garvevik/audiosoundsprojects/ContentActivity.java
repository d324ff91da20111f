/*
 * Shows the list of sound packs, one row per entry of the pack-name string array, and opens
 * MainActivity with the tapped row's position when a row is clicked. onCreate reads an optional
 * pack number from the launching intent, hides the player bar and scrolls the list to that pack,
 * while the inner adapter supplies the rows.
 */
package com.garvevik.audiosoundsprojects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ContentActivity extends SoundPlayerBaseActivity {
    public static String EXTRA_PACK_SOUND_NUMBER = "PACK_SOUND_NUMBER";
    /**
     * Passes the tapped position under EXTRA_PACK_SOUND_NUMBER and tags the intent with "activity"
     * so the started screen can tell where it was opened from.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
            Log.d("ZDNPLX", "ContentActivity position = " + position);
            Intent intent = new Intent(ContentActivity.this, MainActivity.class);
            intent.putExtra("activity", "ContentActivity");
            intent.putExtra(EXTRA_PACK_SOUND_NUMBER, position);
            startActivity(intent);
        }
    };
    /**
     * Stays 0 when the intent carries no extras or no "packNumber" key, so the list then starts at
     * the first pack.
     */
    int packNumber = 0;

    @Override
    public void setupContentView() {
        setContentView(R.layout.content_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            packNumber = bundle.getInt("packNumber", 0);
        }

        ((LinearLayout) findViewById(R.id.player)).setVisibility(View.GONE);

        ListView listView = (ListView) findViewById(R.id.content_list);
        listView.setAdapter(new SoundListAdapter(this));
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelection(packNumber);
    }

    public class SoundListAdapter extends BaseAdapter {

        public SoundListAdapter(Context ctx) {
        }

        @Override
        public int getCount() {
            // The row count equals the pack_names array length, so every row index passed to
            // getView is a valid index into that array.
            return getResources().getStringArray(R.array.pack_names).length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when the list supplies one; the title and icon are both set on
            // every call so a reused row shows no stale data.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_layout, null);
            }

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getResources().getStringArray(R.array.pack_names)[i]);

            ((ImageView) view.findViewById(R.id.favorite)).setImageResource(R.drawable.ic_pack);

            return view;
        }
    }
}
