/*
 * Feeds a RecyclerView one flat list built from three sources: an optional live ad banner, a
 * breaking list of media and their titles, and a chapter list of chapters and their titles. add
 * sorts each object into one of the two lists by its runtime type. getItem maps an adapter
 * position onto the banner first, then the breaking entries, then the chapter entries, and
 * getItemCount, getItemViewType and onBindViewHolder all depend on that same order. The view is
 * refreshed only when the caller passes isNotify as true or notifies the adapter itself. The
 * inflater and the RecyclerView are held only while the adapter is attached, and view holders are
 * created and bound with them.
 */
package jp.melrovio.n24.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.melrovio.n24.R;
import jp.melrovio.n24.holder.BannerWebViewHolder;
import jp.melrovio.n24.holder.ChapterListHolder;
import jp.melrovio.n24.holder.LgTitleHolder;
import jp.melrovio.n24.holder.MediaListHolder;
import jp.melrovio.n24.interfaces.OnRecyclerViewClickListener;
import jp.melrovio.n24.model.AdBannerLive;
import jp.melrovio.n24.model.LGChapter;
import jp.melrovio.n24.model.LGMedia;
import jp.melrovio.n24.model.LgListTitle;

public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each view type id is returned by getItemViewType and maps to exactly one holder class in
     * onCreateViewHolder and onBindViewHolder.
     */
    private static final int VIEW_TYPE_CHAPTER = 0;
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_MEDIA = 2;
    private static final int VIEW_TYPE_BANNER = 3;
    /**
     * Both lists are created lazily by add and set to null by the clear methods, so null means
     * empty and the counts treat it as zero.
     */
    private ArrayList<Object> chapterList;
    private ArrayList<Object> breakingList;

    /**
     * When non-null, the banner takes position 0 and moves every other row down by one.
     */
    private AdBannerLive mAdBannerLive;

    private LayoutInflater mInflater;
    private RecyclerView mAttachRecyclerView;
    /**
     * The listener is handed to chapter and media holders at bind time, so a listener set later
     * reaches only rows bound after that.
     */
    private OnRecyclerViewClickListener mOnRecyclerViewClickListener;

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener) {
        mOnRecyclerViewClickListener = onRecyclerViewClickListener;
    }

    public void setAdBannerLive(AdBannerLive adBannerLive) {
        mAdBannerLive = adBannerLive;
    }

    public AdBannerLive getAdBannerLive() {
        return mAdBannerLive;
    }

    public void add(Object object) {
        add(object, false);
    }

    /**
     * LGChapter goes to chapterList and LGMedia goes to breakingList. LgListTitle goes to one of
     * them by its isChapter flag, and any other type is dropped without error. Duplicates are
     * kept, and insertion order is the display order within each list.
     */
    public void add(Object object, boolean isNotify) {
        if (object instanceof LGChapter) {
            if (chapterList == null) {
                chapterList = new ArrayList<>();
            }
            chapterList.add(object);
        } else if (object instanceof LGMedia) {
            if (breakingList == null) {
                breakingList = new ArrayList<>();
            }
            breakingList.add(object);
        } else if (object instanceof LgListTitle) {
            LgListTitle lgListTitle = (LgListTitle) object;

            if (lgListTitle.isChapter) {
                if (chapterList == null) {
                    chapterList = new ArrayList<>();
                }
                chapterList.add(object);
            } else {
                if (breakingList == null) {
                    breakingList = new ArrayList<>();
                }
                breakingList.add(object);
            }
        }

        if (isNotify) {
            // Sends a notification for the whole data set only, with no item-range updates.
            notifyDataSetChanged();
        }
    }

    public void chapterClear() {
        chapterClear(false);
    }

    /**
     * Only the chapter list is cleared; the banner and the breaking list stay as they are.
     */
    public void chapterClear(boolean isNotify) {
        chapterList = null;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public void breakingClear() {
        breakingClear(false);
    }

    public void breakingClear(boolean isNotify) {
        breakingList = null;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public void allClear() {
        allClear(false);
    }

    public void allClear(boolean isNotify) {
        breakingList = null;
        chapterList = null;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list with the LGChapter entries of chapterList in their order, skipping title
     * rows. It returns an empty list, not null, when there are none.
     */
    public ArrayList<LGChapter> getLgChapter() {
        ArrayList<LGChapter> lgList;
        if (chapterList == null) {
            lgList = new ArrayList<>();
        } else {
            lgList = new ArrayList<>();
            for (int i = 0; i < chapterList.size(); i++) {
                Object object = chapterList.get(i);
                if (object instanceof LGChapter) {
                    LGChapter lgChapter = (LGChapter) object;
                    lgList.add(lgChapter);
                }
            }

        }

        return lgList;
    }

    /**
     * Like getLgChapter(), but also keeps only chapters whose mediaId equals targetMediaId.
     */
    public ArrayList<LGChapter> getLgChapter(int targetMediaId) {
        ArrayList<LGChapter> lgList;
        if (chapterList == null) {
            lgList = new ArrayList<>();
        } else {
            lgList = new ArrayList<>();
            for (int i = 0; i < chapterList.size(); i++) {
                Object object = chapterList.get(i);
                if (object instanceof LGChapter) {
                    LGChapter lgChapter = (LGChapter) object;
                    // Keeps only exact int matches; for example, a targetMediaId of 7 keeps only
                    // chapters whose mediaId is 7.
                    if (lgChapter.mediaId == targetMediaId) {
                        lgList.add(lgChapter);
                    }
                }
            }

        }

        return lgList;
    }

    public Object getItem(int position) {

        Object object;

        // 並び順: バナー → ブレイキング → チャプター
        if (mAdBannerLive != null && position == 0) {
            object = mAdBannerLive;
        } else {
            // Example with a banner, 2 breaking entries and 3 chapter entries, 6 rows in all.
            // Position 0 is the banner. Position 2 gives i = 1, which is breakingList[1]. Position
            // 4 gives i = 3, which is not below 2, so it reads chapterList[3 - 2] =
            // chapterList[1].
            int i = position - getAdBannerLiveCount();

            int breakingListSize = 0;
            if (breakingList != null) {
                breakingListSize = breakingList.size();
                if (breakingListSize > i) {
                    return breakingList.get(i);
                }
            }
            // The position must be below getItemCount(). chapterList is read only after the
            // breaking entries run out, which happens only when chapter rows are counted.
            object = chapterList.get(i - breakingListSize);
        }

        return object;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof LGChapter) {
            return VIEW_TYPE_CHAPTER;
        } else if (object instanceof LgListTitle) {
            return VIEW_TYPE_TITLE;
        } else if (object instanceof LGMedia) {
            return VIEW_TYPE_MEDIA;
        } else if (object instanceof AdBannerLive) {
            return VIEW_TYPE_BANNER;
        }

        // add stores only chapters, media and titles, and the banner field holds an AdBannerLive,
        // so these methods never reach this fallback.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getAdBannerLiveCount() + getBreakingItemCount() + getChapterItemCount();
    }

    private int getAdBannerLiveCount() {
        return (mAdBannerLive != null) ? 1 : 0;

    }

    private int getChapterItemCount() {
        return (chapterList != null) ? chapterList.size() : 0;
    }

    private int getBreakingItemCount() {
        return (breakingList != null) ? breakingList.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // onCreateViewHolder needs this inflater, which is taken from the RecyclerView's context
        // on attach.
        mInflater = LayoutInflater.from(recyclerView.getContext());

        mAttachRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Releasing the inflater and the RecyclerView on detach stops the adapter from holding the
        // view or its context.
        mInflater = null;

        mAttachRecyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // An unknown type leaves holder null, but getItemViewType here returns only the four
        // handled ids.
        switch (viewType) {
            case VIEW_TYPE_CHAPTER:
                holder = new ChapterListHolder(mInflater.inflate(R.layout.chapter_list_item, parent, false));
                break;
            case VIEW_TYPE_TITLE:
                holder = new LgTitleHolder(mInflater.inflate(R.layout.lg_title_item, parent, false));
                break;
            case VIEW_TYPE_MEDIA:
                holder = new MediaListHolder(mInflater.inflate(R.layout.media_list_item, parent, false));
                break;
            case VIEW_TYPE_BANNER:
                holder = new BannerWebViewHolder(mInflater.inflate(R.layout.banner_webview_list_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView set the holder's view type from getItemViewType for this position, so each
        // cast below matches the item returned by getItem.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_CHAPTER: {
                ChapterListHolder chapterListHolder = (ChapterListHolder) holder;
                // Counts from the start of chapterList, title rows included. Example: with a
                // banner and 2 breaking entries, position 4 gives 4 - 1 - 2 = 1.
                int chapterPosition = position - getAdBannerLiveCount() - getBreakingItemCount();
                chapterListHolder.bind((LGChapter) getItem(position), chapterPosition, mAttachRecyclerView, mOnRecyclerViewClickListener);
                break;
            }
            case VIEW_TYPE_TITLE: {
                LgTitleHolder chapterTitleHolder = (LgTitleHolder) holder;
                chapterTitleHolder.bind((LgListTitle) getItem(position));
                break;
            }
            case VIEW_TYPE_MEDIA: {
                MediaListHolder mediaListHolder = (MediaListHolder) holder;
                // True only for the last breaking row. With a banner and 2 breaking entries, that
                // row is position 2 = 1 + 2 - 1. If the breaking list ends with a title, no media
                // row gets true.
                boolean isLastMedia = position == getAdBannerLiveCount() + getBreakingItemCount() - 1;
                mediaListHolder.bind((LGMedia) getItem(position), isLastMedia, mOnRecyclerViewClickListener);
                break;
            }
            case VIEW_TYPE_BANNER: {
                BannerWebViewHolder bannerWebViewHolder = (BannerWebViewHolder) holder;
                bannerWebViewHolder.bind((AdBannerLive) getItem(position));
                break;
            }
        }
    }
}
