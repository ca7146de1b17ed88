/*
 * Binds the tutorial layout's ViewPager2 to itself on construction and keeps the skip and finish
 * buttons in step with the page shown. Pages come from two parallel arrays of resource ids.
 * arrDrawable sets the page count and each image, and arrText supplies optional descriptions.
 * Callers set the arrays and listeners, then call refresh, which redraws the pages and updates the
 * buttons for the current page.
 */
package com.telletra.spb_android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telletra.spb_android.R;

/**
 * 튜토리얼(tutorial_layout)의 페이지: 화면(Activity)이나 팝업(Dialog)의 viewPager 에 그림과 설명을 한 장씩 보인다.
 * 마지막 장에서는 끝내기 버튼을, 그 전에는 건너뛰기 버튼을 보인다.
 */
public class TutorialViewAdapter extends RecyclerView.Adapter<TutorialViewAdapter.PageHolder> {

    private final ViewPager2 viewPager;
    private final View btnSkip;
    private final View btnFinish;
    /**
     * Empty until set, so a new adapter has no pages, and showButtons then treats any position as
     * the last one and shows the finish button.
     */
    private int[] arrDrawable = {};
    private int[] arrText = {};

    public TutorialViewAdapter(Activity activity) {
        this(activity.getWindow().getDecorView());
    }

    public TutorialViewAdapter(Dialog dialog) {
        this(dialog.getWindow().getDecorView());
    }

    /**
     * Both public constructors end here. The root must contain viewPager and both buttons, or
     * findViewById returns null and the calls below throw.
     */
    private TutorialViewAdapter(View root) {
        viewPager = root.findViewById(R.id.viewPager);
        btnSkip = root.findViewById(R.id.btn_tutorial_skip);
        btnFinish = root.findViewById(R.id.btn_tutorial_finish);
        viewPager.setAdapter(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showButtons(position);
            }
        });
    }

    public void setFinishClickListener(View.OnClickListener listener) {
        btnFinish.setOnClickListener(listener);
    }

    public void setSkipClickListener(View.OnClickListener listener) {
        btnSkip.setOnClickListener(listener);
    }

    /**
     * The array is kept by reference, not copied; call refresh afterwards so that the pager picks
     * up the new count.
     */
    public void setArrDrawable(int[] arrDrawable) {
        this.arrDrawable = arrDrawable;
    }

    public void setArrText(int[] arrText) {
        this.arrText = arrText;
    }

    public void refresh() {
        notifyDataSetChanged();
        // Updates the buttons directly because changing the data alone does not change the
        // selected position. For example, going from 1 page to 3 while at position 0 must turn
        // finish into skip.
        showButtons(viewPager.getCurrentItem());
    }

    private void showButtons(int position) {
        // With 3 pages, positions 0 and 1 show skip and position 2 shows finish.
        boolean last = position >= getItemCount() - 1;
        btnFinish.setVisibility(last ? View.VISIBLE : View.GONE);
        btnSkip.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return arrDrawable.length;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tutorial, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        holder.image.setImageResource(arrDrawable[position]);
        // arrText may be shorter than arrDrawable; the extra pages get blank text instead of an
        // index error.
        if (position < arrText.length) {
            holder.text.setText(arrText[position]);
        } else {
            holder.text.setText(null);
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_fragment_tutorial);
            text = view.findViewById(R.id.desc);
        }
    }
}
