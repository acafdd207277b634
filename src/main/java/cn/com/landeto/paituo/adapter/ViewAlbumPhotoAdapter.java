/*
 * Adapter for a grid of album photos, reusing cells through a ViewHolder stored in each view's
 * tag. Each image is loaded with AQuery from the domain prefix plus the photo path. Tapping a
 * photo opens ViewPhotoDetailActivity with that photo and the whole list plus its position. The
 * cell size is fixed by the width and height passed to the constructor.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.main.ViewPhotoDetailActivity;
import cn.com.landeto.paituo.vertical.R;

import com.androidquery.AQuery;

import java.util.List;

public class ViewAlbumPhotoAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<AlbumPic> list;
    private final Context c;
    private final int width;
    private final int height;
    /**
     * Prefix joined to each photo's path to form its image URL, so an empty domain leaves the path
     * as it is.
     */
    private String domain = "";

    public ViewAlbumPhotoAdapter(Context c, List<AlbumPic> list, String domain, int width, int height) {
        inflater = LayoutInflater.from(c);
        this.c = c;
        this.domain = domain;
        this.list = list;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Kept in the view's tag so that findViewById runs only when a cell is first inflated.
     */
    private class ViewHolder {
        public ImageView imageView;
        public TextView textView;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final AlbumPic ap = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.view_album_photo_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) vi.findViewById(R.id.profile_viewphoto_photo);
            // The size is set only on inflate; recycled cells keep it because width and height are
            // final for this adapter.
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            holder.textView = (TextView) vi.findViewById(R.id.profile_viewphoto_albumdate);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // Set on every call so a recycled cell opens the photo it currently shows
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(c, ViewPhotoDetailActivity.class);
                intent.putExtra("AlbumPic", ap);
                // The full list and the tapped position are sent along so the detail screen knows
                // the photo's place in the album.
                intent.putExtra("AlbumPicList", new AlbumPicList(list, position));
                c.startActivity(intent);
            }
        });


        // AQuery's image call here turns on both the memory and file caches, asks for a target
        // width of 200, and shows icon_large as the fallback.
        final AQuery aquery = new AQuery(vi);
        aquery.id(R.id.profile_viewphoto_photo).image(domain + ap.getPic(), true, true, 200,
                R.drawable.icon_large);
        holder.textView.setText(ap.getDateLine());
        // The view's id is set to the picture id on each bind, so a recycled cell carries the id
        // of the photo it now shows.
        vi.setId(ap.getPicId());
        return vi;
    }

}
