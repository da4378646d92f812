/*
 * Shows a guide's photo strip and introduction text in fragment_introduce_info. update() stores
 * the guide and renders at once when layout exists; otherwise onCreateView renders the stored
 * guide. Tapping a photo opens ImageDetailsActivity at that position.
 */
package com.lx.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.ImageDetailsActivity;
import com.lx.app.adapter.ImageAdapter;
import com.lx.app.model.Guide;
import com.lx.app.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalIntroduceFragment extends PersonalFragment {
   private View layout;
   private Guide guide;
   private Context context;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      layout = inflater.inflate(R.layout.fragment_introduce_info, null);
      // Covers a guide that update() delivered before the view was inflated.
      if (guide != null) {
         initView();
      }
      return layout;
   }

   /**
    * Needs layout inflated and a guide with a member. It runs on every update() once the layout
    * exists, and in onCreateView for a guide given earlier, rebinding the adapter and click listener.
    */
   public void initView() {
      context = getActivity();
      HorizontalListView listView = (HorizontalListView) layout.findViewById(R.id.horizontalListView1);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
            // Copied into an ArrayList because putStringArrayListExtra needs one, together with
            // the tapped position.
            List<String> list = new ArrayList<String>();
            List<String> picPaths = guide.getMember().getSelfPicPaths();
            for (int i = 0; i < picPaths.size(); i++) {
               list.add(picPaths.get(i));
            }
            Intent intent = new Intent(context, ImageDetailsActivity.class);
            intent.putExtra("image_position", postion);
            intent.putStringArrayListExtra("imagelist", (ArrayList<String>) list);
            startActivity(intent);
         }
      });
      ImageAdapter adapter = new ImageAdapter(context, guide.getMember().getSelfPicPaths());
      listView.setAdapter(adapter);
      TextView  desc= (TextView) layout.findViewById(R.id.introduce_desc);
      // A null remark shows a placeholder; an empty remark is shown as it is.
      desc.setText(guide.getRemark() == null ? "暂无" :guide.getRemark());
   }

   @Override
   public void update(Guide guide) {
      this.guide = guide;
      // Without a layout the guide is only kept, and onCreateView renders it later.
      if (layout != null) {
         initView();
      }
   }


}
