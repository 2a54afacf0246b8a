/*
 * Binds timeline entries to one of eight row layouts in a multi-type adapter built on
 * BaseMultiItemQuickAdapter. getDefItemViewType looks up each bean in the list given to the
 * constructor and turns its file type and file count into a layout key through itemTypeFor;
 * convert then fills that layout. Photo rows load preview or thumbnail images for up to four files
 * and show a duration label on entries whose file type is 3. File rows show names, parent folders
 * and icons chosen from each file name. A date format and a calendar are shared fields reused on
 * every bind.
 */
package com.rallerex.storage.fragment.showDynamicFragment.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallerex.storage.R;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.ActivityBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class DynamicAdapter extends BaseMultiItemQuickAdapter<ActivityBean, BaseViewHolder> {


    private Context context;

    /**
     * The same list object passed to super, read by getDefItemViewType to pick each row's layout;
     * the type is worked out at lookup time, so a changed bean gets its new layout on the next
     * bind.
     */
    private List<ActivityBean> items;

    /**
     * Formats month-day hour:minute in the device's default locale and time zone, for example
     * 03-07 14:05.
     */
    private SimpleDateFormat timeFormat;
    /**
     * One Calendar is overwritten by each convert call, so its value holds only for the row being
     * bound.
     */
    private Calendar calendar;

    public DynamicAdapter(List<ActivityBean> items, Context context) {


        // super receives the same list that is kept in items, so the base adapter and the type
        // lookup read one list.
        super(items);

        this.items = items;

        this.context = context;
        timeFormat = new SimpleDateFormat("MM-dd HH:mm");
        calendar = Calendar.getInstance();

        // The keys 1 to 8 pair with the values returned by itemTypeFor and with the cases of
        // the bind switch. Keep all three in step.
        addItemType(1, R.layout.dynamic_item_photo1);
        addItemType(2, R.layout.dynamic_item_photo2);
        addItemType(3, R.layout.dynamic_item_photo3);
        addItemType(4, R.layout.dynamic_item_photo4);
        addItemType(5, R.layout.dynamic_item_photo5);

        //一个文件
        addItemType(6, R.layout.dynamic_item_file1);
        //两个文件
        addItemType(7, R.layout.dynamic_item_file2);
        //三个及以上文件
        addItemType(8, R.layout.dynamic_item_file3);

    }

    /**
     * 得到当前文件所在父文件夹的路径
     */
    private String getParentPath(String path) {
        // lastIndexOf finds the last slash, so "/a/b/c.txt" gives "/a/b"; a slash at index 0, as
        // in "/c.txt", or no slash at all, as in "c.txt", gives the root "/".
        int index = path.lastIndexOf("/");
        if (index <= 0)
            return "/";
        return path.substring(0, index);
    }

    /**
     * With fileType 2, counts 1 to 4 give keys 1 to 4 and any other count, including 0 or 9, gives
     * 5. Any other fileType gives 6 for one file, 7 for two and 8 for every other count, so 0
     * files also lands on 8.
     */
    private int itemTypeFor(int fileType, int fileCount) {
        if (fileType == 2) {
            if (fileCount == 1) {
                return 1;
            }
            else if (fileCount == 2) {
                return 2;
            }
            else if (fileCount == 3) {
                return 3;
            }
            else if (fileCount == 4) {
                return 4;
            } else {
                return 5;
            }
        } else {

            if (fileCount == 1) {
                return 6;
            } else if (fileCount == 2) {
                return 7;
            } else {
                return 8;
            }
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Uses position as a direct index into items to find the bean whose layout is needed.
        ActivityBean bean = items.get(position);
        return itemTypeFor(bean.getFileType(), bean.getFileCount());
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityBean item) {

        // The stored time is taken as seconds. The 1000L factor makes the product a long, so a
        // value such as 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow.
        calendar.setTimeInMillis(item.getLastModifyTime() * 1000L);
        // The file_upload_indicator string is used as a format whose placeholder receives the
        // formatted time.
        String subtitle = String.format(context.getString(R.string.file_upload_indicator), timeFormat.format(calendar.getTime()));
        String deviceName = item.getDeviceName();

        // Each case reads file-list entries by fixed index, so the bean must hold at least as many
        // entries as its case shows: one for 1 and 6, two for 2, 7 and 8, three for 3, and four
        // for 4 and 5; fewer throws IndexOutOfBoundsException.
        switch (helper.getItemViewType()) {
            case 1:
                // A single photo, like the two in case 2, loads its preview URL; cases 3 to 5 load
                // thumbnail URLs instead.
                helper.setText(R.id.tv_title, deviceName)
                        .setText(R.id.tv_sub_title, subtitle);
                //加载一个图片
                ImageLoader.loadUrl(context, ApiUrls.getPhotoPreviewUrl(item.getFileList().get(0).getFileId()), helper.getView(R.id.thumbnail));
                TextView duration = helper.getView(R.id.tv_time);
                // Only an entry of file type 3 shows a duration. Otherwise the label is hidden,
                // which also clears a label left visible by a recycled row.
                if (item.getFileList().get(0).getFileType() == 3) {
                    duration.setVisibility(View.VISIBLE);
                    // getDuration is cast to int before formatting, so any fraction, and anything
                    // beyond the int range, is lost.
                    duration.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(0).getDuration()));

                } else {
                    duration.setVisibility(View.GONE);
                }
                // Registers the thumbnail as a child click target, reported through the adapter's
                // item-child click listener rather than the row click.
                helper.addOnClickListener(R.id.thumbnail);

                break;
            case 2:
                helper.setText(R.id.tv_title, deviceName)
                        .setText(R.id.tv_sub_title, subtitle);
                //加载两个图片
                ImageLoader.loadUrl(context, ApiUrls.getPhotoPreviewUrl(item.getFileList().get(0).getFileId()), helper.getView(R.id.thumbnail));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoPreviewUrl(item.getFileList().get(1).getFileId()), helper.getView(R.id.iv2));

                TextView duration_d1 = helper.getView(R.id.tv_time1);
                if (item.getFileList().get(0).getFileType() == 3) {
                    duration_d1.setVisibility(View.VISIBLE);
                    duration_d1.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(0).getDuration()));
                } else {
                    duration_d1.setVisibility(View.GONE);
                }

                TextView duration_d2 = helper.getView(R.id.tv_time2);
                if (item.getFileList().get(1).getFileType() == 3) {
                    duration_d2.setVisibility(View.VISIBLE);
                    duration_d2.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(1).getDuration()));
                } else {
                    duration_d2.setVisibility(View.GONE);
                }

                // Each image gets its own child click id, so the listener can tell which of the
                // photos was tapped.
                helper.addOnClickListener(R.id.thumbnail)
                        .addOnClickListener(R.id.iv2);

                break;
            case 3:
                helper.setText(R.id.tv_title, deviceName)
                        .setText(R.id.tv_sub_title, subtitle);
                //加载三个图片
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(0).getFileId()), helper.getView(R.id.thumbnail));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(1).getFileId()), helper.getView(R.id.iv2));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(2).getFileId()), helper.getView(R.id.iv3));
                TextView duration_t1 = helper.getView(R.id.tv_time1);
                if (item.getFileList().get(0).getFileType() == 3) {
                    duration_t1.setVisibility(View.VISIBLE);
                    duration_t1.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(0).getDuration()));
                } else {
                    duration_t1.setVisibility(View.GONE);
                }

                TextView duration_t2 = helper.getView(R.id.tv_time2);
                if (item.getFileList().get(1).getFileType() == 3) {
                    duration_t2.setVisibility(View.VISIBLE);
                    duration_t2.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(1).getDuration()));
                } else {
                    duration_t2.setVisibility(View.GONE);
                }

                TextView duration_t3 = helper.getView(R.id.tv_time3);
                if (item.getFileList().get(2).getFileType() == 3) {
                    duration_t3.setVisibility(View.VISIBLE);
                    duration_t3.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(2).getDuration()));
                } else {
                    duration_t3.setVisibility(View.GONE);
                }

                helper.addOnClickListener(R.id.thumbnail)
                        .addOnClickListener(R.id.iv2)
                        .addOnClickListener(R.id.iv3);
                break;
            case 4:
                helper.setText(R.id.tv_title, deviceName)
                        .setText(R.id.tv_sub_title, subtitle);
                //加载四个图片
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(0).getFileId()), helper.getView(R.id.thumbnail));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(1).getFileId()), helper.getView(R.id.iv2));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(2).getFileId()), helper.getView(R.id.iv3));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(3).getFileId()), helper.getView(R.id.iv4));

                TextView duration_f1 = helper.getView(R.id.tv_time1);
                if (item.getFileList().get(0).getFileType() == 3) {
                    duration_f1.setVisibility(View.VISIBLE);
                    duration_f1.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(0).getDuration()));
                } else {
                    duration_f1.setVisibility(View.GONE);
                }

                TextView duration_f2 = helper.getView(R.id.tv_time2);
                if (item.getFileList().get(1).getFileType() == 3) {
                    duration_f2.setVisibility(View.VISIBLE);
                    duration_f2.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(1).getDuration()));
                } else {
                    duration_f2.setVisibility(View.GONE);
                }

                TextView duration_f3 = helper.getView(R.id.tv_time3);
                if (item.getFileList().get(2).getFileType() == 3) {
                    duration_f3.setVisibility(View.VISIBLE);
                    duration_f3.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(2).getDuration()));
                } else {
                    duration_f3.setVisibility(View.GONE);
                }

                TextView duration_f4 = helper.getView(R.id.tv_time4);
                if (item.getFileList().get(3).getFileType() == 3) {
                    duration_f4.setVisibility(View.VISIBLE);
                    duration_f4.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(3).getDuration()));
                } else {
                    duration_f4.setVisibility(View.GONE);
                }

                helper.addOnClickListener(R.id.thumbnail)
                        .addOnClickListener(R.id.iv2)
                        .addOnClickListener(R.id.iv3)
                        .addOnClickListener(R.id.iv4);
                break;
            case 5:
                //设置名字，时间
                helper.setText(R.id.tv_title, deviceName)
                        .setText(R.id.tv_sub_title, subtitle);

                // The overlay counts the files beyond the four shown: a count of 7 gives "+3".
                helper.setText(R.id.tv3, "+" + (item.getFileCount() - 4));
                if (item.getFileCount() == 4) {
                    helper.getView(R.id.tv3).setVisibility(View.GONE);
                }
                //加载四个图片
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(0).getFileId()), helper.getView(R.id.thumbnail));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(1).getFileId()), helper.getView(R.id.iv2));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(2).getFileId()), helper.getView(R.id.iv3));
                ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(item.getFileList().get(3).getFileId()), helper.getView(R.id.iv4));

                TextView duration_sf1 = helper.getView(R.id.tv_time1);
                if (item.getFileList().get(0).getFileType() == 3) {
                    duration_sf1.setVisibility(View.VISIBLE);
                    duration_sf1.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(0).getDuration()));
                } else {
                    duration_sf1.setVisibility(View.GONE);
                }

                TextView duration_sf2 = helper.getView(R.id.tv_time2);
                if (item.getFileList().get(1).getFileType() == 3) {
                    duration_sf2.setVisibility(View.VISIBLE);
                    duration_sf2.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(1).getDuration()));
                } else {
                    duration_sf2.setVisibility(View.GONE);
                }

                TextView duration_sf3 = helper.getView(R.id.tv_time3);
                if (item.getFileList().get(2).getFileType() == 3) {
                    duration_sf3.setVisibility(View.VISIBLE);
                    duration_sf3.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(2).getDuration()));
                } else {
                    duration_sf3.setVisibility(View.GONE);
                }

                TextView duration_sf4 = helper.getView(R.id.tv_time4);
                if (item.getFileList().get(3).getFileType() == 3) {
                    duration_sf4.setVisibility(View.VISIBLE);
                    duration_sf4.setText(DateTimeUtils.formatDuration((int) item.getFileList().get(3).getDuration()));
                } else {
                    duration_sf4.setVisibility(View.GONE);
                }

                helper.addOnClickListener(R.id.thumbnail)
                        .addOnClickListener(R.id.iv2)
                        .addOnClickListener(R.id.iv3)
                        .addOnClickListener(R.id.iv4);
                break;
            case 6:
                //设置名字，时间
                helper.setText(R.id.tv_title, deviceName)
                        .setText(R.id.tv_sub_title, subtitle);

                // File rows show the name and the folder that holds it: FileUtil.getFilePath
                // resolves the full path from the file id, and getParentPath drops the last
                // segment.
                helper.setText(R.id.tv3, item.getFileList().get(0).getFileName());
                helper.setText(R.id.tv4, getParentPath(FileUtil.getFilePath(context, item.getFileList().get(0).getFileId())));
                //根据后缀名设置图片
                helper.setImageResource(R.id.thumbnail, FileUtil.getFileIconRes(item.getFileList().get(0).getFileName()));
                // The whole first row layout is the click target, not only its icon.
                helper.addOnClickListener(R.id.rl1);
                break;
            case 7:
                helper.setText(R.id.tv_title, deviceName)
                        .setText(R.id.tv_sub_title, subtitle);

                helper.setText(R.id.tv3, item.getFileList().get(0).getFileName());
                helper.setText(R.id.tv4, getParentPath(FileUtil.getFilePath(context, item.getFileList().get(0).getFileId())));
                helper.setText(R.id.tv5, item.getFileList().get(1).getFileName());
                helper.setText(R.id.tv6, getParentPath(FileUtil.getFilePath(context, item.getFileList().get(1).getFileId())));
                //根据后缀名设置图片
                helper.setImageResource(R.id.thumbnail, FileUtil.getFileIconRes(item.getFileList().get(0).getFileName()));
                helper.setImageResource(R.id.iv2, FileUtil.getFileIconRes(item.getFileList().get(1).getFileName()));
                // Each file row has its own click id, rl1 or rl2, so the listener can tell which
                // file was tapped.
                helper.addOnClickListener(R.id.rl1)
                        .addOnClickListener(R.id.rl2);
                break;
            case 8:
                // In this layout the device name goes into tv1, because tv_title is used further
                // down for the see-all text.
                helper.setText(R.id.tv1, deviceName)
                        .setText(R.id.tv_sub_title, subtitle);

                helper.setText(R.id.tv3, item.getFileList().get(0).getFileName());
                helper.setText(R.id.tv4, getParentPath(FileUtil.getFilePath(context, item.getFileList().get(0).getFileId())));
                helper.setImageResource(R.id.thumbnail, FileUtil.getFileIconRes(item.getFileList().get(0).getFileName()));

                helper.setText(R.id.tv5, item.getFileList().get(1).getFileName());
                helper.setText(R.id.tv6, getParentPath(FileUtil.getFilePath(context, item.getFileList().get(1).getFileId())));

                //根据后缀名设置图片
                helper.setImageResource(R.id.thumbnail, FileUtil.getFileIconRes(item.getFileList().get(0).getFileName()));

                helper.setImageResource(R.id.iv2, FileUtil.getFileIconRes(item.getFileList().get(1).getFileName()));

                // see_all_item receives the full file count, for example 12 for a bean counting 12
                // files, even though only two entries are drawn.
                String title_num = String.format(context.getString(R.string.see_all_item), item.getFileCount());
                helper.setText(R.id.tv_title, title_num);
                // tv_title is a third click target next to the two file rows.
                helper.addOnClickListener(R.id.rl1)
                        .addOnClickListener(R.id.rl2)
                        .addOnClickListener(R.id.tv_title);

            default:
                break;


        }

    }


}
