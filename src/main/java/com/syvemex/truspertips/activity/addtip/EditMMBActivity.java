/*
 * Edits one movie/TV, music or book page of a tip: its name, its text and its list of items, which
 * the user may remove items from. initData reads the type, loads the matching item list and picks
 * the adapter: MusicAdapter for songs, a plain title list otherwise. remove moves an item from
 * items to deleted and redraws through showItems. done packs the remaining and removed items under
 * the keys for the type, plus the name, the text and the page's index and local id, so the caller
 * can match the result to its page. Music playback is stopped both in done and on destroy.
 */
package com.syvemex.truspertips.activity.addtip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.addtip.MusicAdapter;
import com.syvemex.truspertips.api.netbean.addtip.BookItem;
import com.syvemex.truspertips.api.netbean.addtip.ItunesSearchMusic;
import com.syvemex.truspertips.model.MovieAndTvModel;
import com.syvemex.truspertips.utils.Constants;

import java.util.ArrayList;

/**
 * The movie/TV (Constants.INTENT_MMB_TYPE 1), music (2) or book (3) page of a tip being written: its
 * items (Constants.INTENT_MOVIE_TV_LIST, INTENT_MUSIC_LIST, INTENT_BOOK_LIST), its name
 * (Constants.INTENT_TEXT_NAME) and text (Constants.INTENT_TEXT_CONTENT). A tap on an item (a song's delete
 * button) takes it off; Done returns RESULT_OK with the items left, the name, the text, the items taken off
 * (INTENT_DEL_*_LIST) and the page's Constants.INTENT_INDEX and INTENT_LOCAL_ID.
 */
public class EditMMBActivity extends BasicActivity {

    /**
     * One of the Constants.MMB_TYPE_* values; it decides the intent keys, the title, the adapter
     * and the result types.
     */
    private int mmbType;
    private EditText nameEdit;
    private EditText textEdit;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private MusicAdapter musicAdapter;
    /**
     * Holds the type's item objects untyped, and listOf casts them back on return, so this list
     * and deleted must only ever hold the type that matches mmbType.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Items removed during this visit, in the order they were removed.
     */
    private ArrayList<Object> deleted = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_mmb);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        nameEdit = findViewById(R.id.mmb_name);
        textEdit = findViewById(R.id.mmb_text);
        listView = findViewById(R.id.mmb_list);
    }

    @Override
    protected void initData() {
        // A missing type defaults to movie/TV, and any value other than music or book is also
        // treated as movie/TV.
        mmbType = getIntent().getIntExtra(Constants.INTENT_MMB_TYPE, Constants.MMB_TYPE_MOVIE_TV);
        String key = mmbType == Constants.MMB_TYPE_MUSIC ? Constants.INTENT_MUSIC_LIST
                : mmbType == Constants.MMB_TYPE_BOOK ? Constants.INTENT_BOOK_LIST : Constants.INTENT_MOVIE_TV_LIST;
        ArrayList<?> list = (ArrayList<?>) getIntent().getSerializableExtra(key);
        if (list != null) {
            // A missing list leaves items empty instead of failing.
            items.addAll(list);
        }
        if (title != null) {
            title.setText(mmbType == Constants.MMB_TYPE_MUSIC ? R.string.tips_source_music
                    : mmbType == Constants.MMB_TYPE_BOOK ? R.string.tips_source_books : R.string.tips_source_movies);
        }
        nameEdit.setText(getIntent().getStringExtra(Constants.INTENT_TEXT_NAME));
        textEdit.setText(getIntent().getStringExtra(Constants.INTENT_TEXT_CONTENT));
        if (mmbType == Constants.MMB_TYPE_MUSIC) {
            musicAdapter = new MusicAdapter(this, true);
            listView.setAdapter(musicAdapter);
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
            listView.setAdapter(adapter);
        }
        showItems();
    }

    @Override
    protected void setEvent() {
        // Which listener is set depends on the adapter initData created, so initData must run
        // before this.
        if (musicAdapter != null) {
            musicAdapter.setOnDelItemListener(item -> remove(item));
        } else {
            listView.setOnItemClickListener((parent, view, position, id) -> remove(items.get(position)));
        }
        if (rightText != null) {
            rightText.setOnClickListener(v -> done());
        }
    }

    private void remove(Object item) {
        // ArrayList.remove(Object) drops only the first equal element, so if an item appears
        // twice, one copy stays.
        items.remove(item);
        // Kept so the caller learns which items were taken off.
        deleted.add(item);
        showItems();
    }

    private void showItems() {
        if (musicAdapter != null) {
            // Songs are copied into a typed list on every redraw; an item that is not an
            // ItunesSearchMusic would throw ClassCastException here.
            ArrayList<ItunesSearchMusic> songs = new ArrayList<>();
            for (Object item : items) {
                songs.add((ItunesSearchMusic) item);
            }
            musicAdapter.setData(songs);
            musicAdapter.notifyDataSetChanged();
            return;
        }
        adapter.clear();
        for (Object item : items) {
            // A book shows its title; a movie/TV item shows the movie's title if it has a movie,
            // otherwise the show's name.
            if (item instanceof BookItem) {
                adapter.add(((BookItem) item).getTitle());
            } else if (((MovieAndTvModel) item).movie != null) {
                adapter.add(((MovieAndTvModel) item).movie.getTitle());
            } else if (((MovieAndTvModel) item).tv != null) {
                adapter.add(((MovieAndTvModel) item).tv.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void done() {
        if (musicAdapter != null) {
            // Playback stops before the page returns, so no song keeps playing after the result is
            // sent.
            musicAdapter.stopPlay();
        }
        Intent data = new Intent();
        if (mmbType == Constants.MMB_TYPE_MUSIC) {
            data.putExtra(Constants.INTENT_MUSIC_LIST, listOf(items, ItunesSearchMusic.class));
            // This page only removes items, so the added list is always empty.
            data.putExtra(Constants.INTENT_ADD_MUSIC_LIST, new ArrayList<ItunesSearchMusic>());
            data.putExtra(Constants.INTENT_DEL_MUSIC_LIST, listOf(deleted, ItunesSearchMusic.class));
        } else if (mmbType == Constants.MMB_TYPE_BOOK) {
            data.putExtra(Constants.INTENT_BOOK_LIST, listOf(items, BookItem.class));
            data.putExtra(Constants.INTENT_ADD_BOOK_LIST, new ArrayList<BookItem>());
            data.putExtra(Constants.INTENT_DEL_BOOK_LIST, listOf(deleted, BookItem.class));
        } else {
            data.putExtra(Constants.INTENT_MOVIE_TV_LIST, listOf(items, MovieAndTvModel.class));
            data.putExtra(Constants.INTENT_ADD_MOVIE_TV_LIST, new ArrayList<MovieAndTvModel>());
            data.putExtra(Constants.INTENT_DEL_MOVIE_TV_LIST, listOf(deleted, MovieAndTvModel.class));
        }
        data.putExtra(Constants.INTENT_TEXT_NAME, nameEdit.getText().toString());
        data.putExtra(Constants.INTENT_TEXT_CONTENT, textEdit.getText().toString());
        // Passed back unchanged, or -1 when the caller gave none, so the caller can tell which
        // page the result belongs to.
        data.putExtra(Constants.INTENT_INDEX, getIntent().getIntExtra(Constants.INTENT_INDEX, -1));
        data.putExtra(Constants.INTENT_LOCAL_ID, getIntent().getLongExtra(Constants.INTENT_LOCAL_ID, -1));
        setResult(RESULT_OK, data);
        finish();
    }

    private static <T> ArrayList<T> listOf(ArrayList<Object> items, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        for (Object item : items) {
            // type.cast throws ClassCastException on an element of another type instead of letting
            // it through.
            list.add(type.cast(item));
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        // Also stopped here for exits that skip done, such as Back.
        if (musicAdapter != null) {
            musicAdapter.stopPlay();
        }
        super.onDestroy();
    }
}
