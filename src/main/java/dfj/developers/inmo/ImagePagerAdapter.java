/*
 * Pager adapter that shows one page per image URL in the list, each loaded by Picasso into an
 * inflated page layout. instantiateItem adds the page view to the container and returns that view
 * as the page key. isViewFromObject matches that key by identity, and destroyItem removes it.
 */
package dfj.developers.inmo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;
    List<String> arrayList;
    int n=0;
    String tittle;


    public ImagePagerAdapter(Context context, List<String> arrayLists, String tittle){
        this.context= context;
        layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrayList = arrayLists;
        this.tittle = tittle;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so instantiateItem never indexes into it.
        if(arrayList != null) {
            return arrayList.size();
        }else return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The LinearLayout casts here and in destroyItem require the root of the page layout to be
        // a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        // attachToRoot is false because the view is added explicitly at the end of this method.
        View itemView =layoutInflater.inflate(R.layout.image_viewpager_layout,container, false);
        ImageView image = (ImageView) itemView.findViewById(R.id.viewPagerItem_image1);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ViewPager never calls its own click listener, so the tap is handed to it.
                container.performClick();
            }
        });

        Log.i("slider","arrayList.get(position)="+arrayList.get(position));
        Picasso.get().load(arrayList.get(position)).into(image);

        container.addView(itemView);
        return itemView;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,@NonNull Object object) {
        container.removeView((LinearLayout)object);
    }
}
