/*
 * Adapter for a mixed feed list whose rows are Data objects, each carrying a layout type and its
 * content. The type indexes layoutRes for inflation and picks a holder: an ArticleHolder for one
 * article, a DataHolder with as many performance cells as the type number, or an empty
 * LoadingHolder. Holders live in the row's tag and are rebound with each row's Data, and tapping a
 * cell opens the article browser or the performance detail screen. The adapter also listens on the
 * default EventBus and adds one like to the article most recently opened from any ArticleHolder
 * whenever an ArticleEvent arrives.
 */
package com.garrarex.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Article;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.event.ArticleEvent;
import com.garrarex.android.module.ArticleModule;
import com.garrarex.android.ui.activity.ArticleWebBrowserActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PerformanceAdapter3 extends BaseSwipeRefreshAdapter{
    /**
     * Type values double as indexes into layoutRes. For 1 to 6 they are also the number of
     * performance cells the row shows.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_LOADING = 7;

    /**
     * Shared by every holder. The same placeholder drawable shows while loading, on failure and
     * for an empty URI; loaded bitmaps fade in over 600 ms; images are cached in memory and on
     * disk.
     */
    public static final DisplayImageOptions DEFAULT_DISPLAY_OPTION = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.pic_recommend_performance) // resource or drawable
            .showImageOnLoading(R.drawable.pic_recommend_performance) // resource or drawable
            .showImageForEmptyUri(R.drawable.pic_recommend_performance) // resource or drawable
            .displayer(new FadeInBitmapDisplayer(600))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<Data> datas;

    /**
     * Order must match the TYPE_ constants, because getContentView indexes this array by view
     * type.
     */
    private final static int[] layoutRes = {
            R.layout.activity_main_performance_adapter_article,
            R.layout.activity_main_performance_adapter_1line1,
            R.layout.activity_main_performance_adapter_1line2,
            R.layout.activity_main_performance_adapter_1line3,
            R.layout.activity_main_performance_adapter_2line4,
            R.layout.activity_main_performance_adapter_2line5,
            R.layout.activity_main_performance_adapter_2line6,
            R.layout.activity_main_performance_adapter_loading,
    };

    /**
     * Static, so it is shared by all adapter instances. ArticleHolder sets it just before
     * launching the browser, and onEvent reads it.
     */
    private static Article lastClickArticle;

    public PerformanceAdapter3(Context context, List<Data> datas) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.datas = datas;
        // The adapter registers for ArticleEvent here; RecommendFragment2 unregisters it when the
        // list's view goes.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items; their content is reachable only through the Data list.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Eight types, 0 through TYPE_LOADING. Each type keeps its own pool of recycled views, so
        // a convertView always carries the holder class built for its type and the cast below
        // matches.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).layoutType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        BaseHolder holder;
        if (convertView == null) {
            int type = getItemViewType(position);
            // Example: a Data with layoutType 4 inflates the 2line4 layout and gets a DataHolder
            // with counts 4, which wires item1 to item4. Each Data's content must therefore fit
            // its type: an Article for TYPE_ARTICLE, and a Performance array with at least that
            // many entries for types 1 to 6.
            convertView = layoutInflater.inflate(layoutRes[type], null);
            switch (type) {
                case TYPE_ARTICLE:
                    holder = new ArticleHolder(mContext, convertView);
                    break;
                case TYPE_LOADING:
                    holder = new LoadingHolder();
                    break;
                default:
                    holder = new DataHolder(mContext, convertView, type);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        holder.refreshData(datas.get(position));
        return convertView;
    }

    /**
     * EventBus delivers events to a method named onEvent that takes the event type as its
     * parameter. Every ArticleEvent adds one like to lastClickArticle, whatever the event holds.
     */
    public void onEvent(ArticleEvent event){
        lastClickArticle.setLike(lastClickArticle.getLike()+1);
    }

    private static interface BaseHolder {
        void refreshData(Data data);
    }

    private static class ArticleHolder extends OnSingleClickListener
            implements BaseHolder{
        /**
         * Static, and reassigned to the same singleton by every holder's constructor.
         */
        private static GImageLoader imageLoader;

        private Context mContext;
        private ImageView img;
        private ImageAware imgAware;
        private TextView tvContent;
        private TextView tvTime;

        private Article article;

        public ArticleHolder(Context mContext, View root) {
            this.mContext = mContext;
            img = (ImageView) root.findViewById(R.id.img);
            img.setOnClickListener(this);
            // One wrapper per holder, reused on each bind so that loads target the same ImageView
            // while the row is recycled.
            imgAware = new ImageViewAware(img);
            tvContent = (TextView) root.findViewById(R.id.tvContent);
            tvTime = (TextView) root.findViewById(R.id.tvTime);
            imageLoader = GImageLoader.getInstance();
        }

        @Override
        public void refreshData(Data data) {
            // The cast throws ClassCastException if this row's Data does not hold an Article.
            article = (Article) data.content;
            tvTime.setText(article.getShowTime());
            tvContent.setText(article.getTitle());

            imageLoader.displayImage(article.getCover(), imgAware,
                    DEFAULT_DISPLAY_OPTION);
        }

        @Override
        public void onSingleClick(View v) {
            // The event name is the prefix followed by the article's app index. The article is
            // recorded in lastClickArticle before the browser starts, so a later ArticleEvent
            // updates this article.
            AnalyticsHelper.onEvent("500_c_home_article"+article.getAppIndex());
            Intent intent = new Intent(mContext, ArticleWebBrowserActivity.class);
            intent.putExtra("articleid", article.getId());
            lastClickArticle=article;
            mContext.startActivity(intent);
            ArticleModule.sendOpenArticle(article);
        }
    }

    private static class DataHolder extends OnSingleClickListener
            implements BaseHolder {
        /**
         * Cell container ids in display order. The holder uses the first counts entries, so counts
         * must stay at 6 or below to remain within this array.
         */
        private static int[] items = {
                R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6
        };

        private static GImageLoader imageLoader;

        private Context mContext;
        private int counts;
        private ImageView[] imgs;
        private ImageViewAware[] imgAwares;
        private TextView[] tvContents;
        private TextView[] tvTimes;

        private Performance[] performances;

        /**
         * counts is the row's view type, so the holder finds exactly that many cell containers,
         * takes their img, tvContent and tvTime children, and registers itself as each container's
         * click listener.
         */
        public DataHolder(Context mContext, View root, int counts) {
            this.mContext = mContext;
            this.counts = counts;

            imgs = new ImageView[counts];
            imgAwares = new ImageViewAware[counts];
            tvContents = new TextView[counts];
            tvTimes = new TextView[counts];
            imageLoader = GImageLoader.getInstance();

            for (int i = 0; i < counts; i++) {
                View container = root.findViewById(items[i]);
                container.setOnClickListener(this);
                imgs[i] = (ImageView) container.findViewById(R.id.img);
                imgAwares[i] = new ImageViewAware(imgs[i]);
                tvContents[i] = (TextView) container.findViewById(R.id.tvContent);
                tvTimes[i] = (TextView) container.findViewById(R.id.tvTime);
            }
        }

        @Override
        public void refreshData(Data data) {
            // Cells 0 to counts-1 are filled from this array. The array is kept so a click can
            // find the performance shown in the tapped cell.
            performances = (Performance[]) data.content;
            for (int i = 0; i < counts; i++) {
                Performance p = performances[i];
                tvTimes[i].setText(p.getShowTime());
                tvContents[i].setText(p.getTitle());

                imageLoader.displayImage(p.getFinalImgUrl(), imgAwares[i],
                        DEFAULT_DISPLAY_OPTION);
            }
        }

        @Override
        public void onSingleClick(View v) {
            // Maps the tapped container's id back to its cell index; an id not listed leaves the
            // index at 0.
            int item = 0;
            switch (v.getId()) {
                case R.id.item1:
                    item = 0;
                    break;
                case R.id.item2:
                    item = 1;
                    break;
                case R.id.item3:
                    item = 2;
                    break;
                case R.id.item4:
                    item = 3;
                    break;
                case R.id.item5:
                    item = 4;
                    break;
                case R.id.item6:
                    item = 5;
                    break;
            }
            Performance performance = performances[item];
            // The analytics name is the prefix followed by the performance's app index, and the
            // performance itself goes to PerformDetailActivity as an intent extra.
            AnalyticsHelper.onEvent("500_c_home_recommend_show"+ performance.getAppIndex());
            Intent intent = new Intent();
            intent.setClass(mContext, PerformDetailActivity.class);
            intent.putExtra("performance", performance);
            mContext.startActivity(intent);
        }
    }

    /**
     * The loading row has nothing to bind; its layout is shown as inflated.
     */
    public static class LoadingHolder implements BaseHolder{
        @Override
        public void refreshData(Data data) {
        }
    }

    /**
     * One list row: layoutType chooses the layout and the holder, and content is what that holder
     * casts and displays. content is private, yet the nested holders read it directly, which Java
     * allows within the same top-level class.
     */
    public static class Data {
        private Object content;
        public int layoutType;
        public Data(int layoutType, Object content) {
            this.layoutType = layoutType;
            this.content = content;
        }
    }
}
