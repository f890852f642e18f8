/*
 * Lists rating entries, one row per ResumptionStar. Each row shows a rank badge, the rated user's
 * avatar, name, department, a star rating bar and a total score. getView recycles rows through a
 * ViewHolder and parses the rank and star strings from the item on every bind.
 */
package com.garbenor.gocom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.ResumptionStar;
import com.garbenor.gocom.zx.R;

public class ResumptionStarAdapter extends SetBaseAdapter<ResumptionStar> {

	/**
	 * Rank badges are indexed by rank minus one, so these ten entries cover ranks 1 through 10.
	 */
	private static final int[] icons = { R.drawable.one, R.drawable.two,
		R.drawable.three, R.drawable.sz_04, R.drawable.sz_05,
		R.drawable.sz_06, R.drawable.sz_07, R.drawable.sz_08,
		R.drawable.sz_09, R.drawable.sz_10,};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null)	{
			holder = new ViewHolder();
			convertView = View.inflate(GCApplication.getApplication(), R.layout.item_resumptionstar, null);
			holder.iv_star_icon = (ImageView) convertView.findViewById(R.id.iv_star_icon);
			holder.iv_avatar_icon = (ImageView) convertView.findViewById(R.id.iv_avatar_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_deptname = (TextView) convertView.findViewById(R.id.tv_deptname);
			holder.rb_rating = (RatingBar) convertView.findViewById(R.id.rb_rating);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ResumptionStar item = getItem(position);
		// The rank string must parse to an integer from 1 to 10. Rank "3" gives index 2 and
		// R.drawable.three. A non-numeric or out-of-range rank throws during binding.
		int star_icon = Integer.parseInt(item.getRank()) - 1;
		holder.iv_star_icon.setImageResource(icons[star_icon]);
		holder.iv_avatar_icon.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(item.getStatUserid()));
		holder.tv_name.setText(item.getStatUsername());
		holder.tv_deptname.setText(item.getDepartname());
		// The star value arrives as text and is parsed as a float, so "3.5" sets a rating of 3.5.
		// Non-numeric text throws here.
		holder.rb_rating.setRating(Float.parseFloat(item.getStar()));
		holder.tv_score.setText(item.getTotalScore());
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_star_icon;
		private ImageView iv_avatar_icon;
		private RatingBar rb_rating;
		private TextView tv_name;
		private TextView tv_deptname;
		private TextView tv_score;
	}


}
