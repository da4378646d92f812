/*
 * Renders one guide's profile into fragment_personal_info: a photo strip, height, body form,
 * education, certificate, price, city, and a certificate image. Tapping a strip photo or the
 * certificate image opens ImageDetailsActivity at that position. The guide sits in a field and
 * layout exists only after onCreateView, so initView runs from whichever of onCreateView and
 * update comes second, and again on every later update.
 */
package com.lx.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.activity.ImageDetailsActivity;
import com.lx.app.adapter.ImageAdapter;
import com.lx.app.app.Dictionary;
import com.lx.app.model.Guide;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a guide's profile details. All content is set from the guide that update() supplies,
 * when update() runs or, for a guide given before the layout exists, in onCreateView.
 */
public class PersonalInfoFragment extends PersonalFragment {
   private View layout;
   private Guide guide;
   private Context context;
   /**
    * A new instance is created on each initView run.
    */
   private BitmapUtils bitmapUtils;

   public PersonalInfoFragment() {
   }

   public final static String GUIDE = "guide";

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      layout = inflater.inflate(R.layout.fragment_personal_info, null);
      // Renders a guide that update() delivered before the view existed.
      if (guide != null) {
         initView();
      }
      return layout;
   }

   public void initView() {
      // The context is refreshed from the host activity on every run, before the click listeners
      // capture it.
      context = getActivity();
      bitmapUtils=new BitmapUtils(context);
      HorizontalListView listView = (HorizontalListView) layout.findViewById(R.id.horizontalListView1);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
            // Copied into an ArrayList because putStringArrayListExtra requires one; the tapped
            // position is passed along so the viewer opens on that photo.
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
      TextView heightTxt = (TextView) layout.findViewById(R.id.heightTxt);
      // Shows the height string, or a placeholder when it is null, and appends the unit suffix in
      // both cases.
      heightTxt.setText((guide.getMember().getHeight() == null ? "未设置" : guide.getMember().getHeight()) + "厘米");
      TextView weightTxt = (TextView) layout.findViewById(R.id.weightTxt);
      // "001".equals stays null-safe: only the code "001" gives the first label, and any other
      // value, null included, gives the second.
      weightTxt.setText("001".equals((guide.getMember().getDicBodilyForm())) ? "偏胖" : "偏瘦");
      TextView educationTxt = (TextView) layout.findViewById(R.id.educationTxt);
      // The stored education code is turned into display text through Dictionary.educationMap.
      String edu = Dictionary.educationMap.get(guide.getMember().getDicEducation());
      educationTxt.setText(edu);
      TextView certificate = (TextView) layout.findViewById(R.id.certificateTxt);
      // Only the string "1" counts as holding the certificate; null or any other value shows the
      // negative label.
      certificate.setText("1".equals(guide.getIsHaveGuidIdCard()) ? "有" : "没有");
      TextView priceTxt = (TextView) layout.findViewById(R.id.priceTxt);
      priceTxt.setText(guide.getPrice() + "元");
      AreaSelector area = new AreaSelector(context);
      String areaCode = guide.getAreaCode();
      // Default city, kept when areaCode is empty or when AreaSelector finds no name for the code.
      String cityStr = "广州市";
      if (!TextUtils.isEmpty(areaCode)) {
         cityStr = area.getCityNameByCode(guide.getAreaCode());
         cityStr = cityStr == null ? "广州市" : cityStr;
      }
      TextView areatxt = (TextView) layout.findViewById(R.id.areatxt);
      areatxt.setText(cityStr);
      ImageView guidepicpath = (ImageView) layout.findViewById(R.id.guidepicpath);
      // The head drawable stands in both while the image loads and when loading fails.
      bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
      bitmapUtils.configDefaultLoadingImage(R.drawable.head);
      // The certificate path is appended to a fixed server prefix to form the image URL.
      bitmapUtils.display(guidepicpath,"http://203.0.113.10:8080/lx"+guide.getGuideidcardPicPath());
      guidepicpath.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            List<String> list = new ArrayList<String>();
            list.add(guide.getGuideidcardPicPath());
            Intent intent = new Intent(context, ImageDetailsActivity.class);
            // The viewer gets a one-element list holding the certificate path, so the position is
            // always 0.
            intent.putExtra("image_position", 0);
            intent.putStringArrayListExtra("imagelist", (ArrayList<String>) list);
            startActivity(intent);
         }
      });
   }

   @Override
   public void update(Guide guide) {
      this.guide = guide;
      // Before onCreateView the guide is only stored; onCreateView renders it later.
      if (layout != null) {
         initView();
      }
   }
}
