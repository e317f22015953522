/*
 * Three static helpers each build one style of custom snack bar. Each inflates a layout with the
 * wrapper's context, copies every non-null field of the builder's Params into its views, and makes
 * the close icon dismiss the wrapper. The built view is handed back only by storing it in
 * params.customView, since the methods return nothing. Any Params field left null keeps whatever
 * the layout itself defines.
 */
package com.garberex.appcompat.snackbar;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.imageview.COUIRoundImageView;
import com.garberex.appcompat.roundRect.COUIRoundDrawable;
import com.oplus.anim.EffectiveAnimationView;

import com.garberex.appcompat.R;

public class COUICustomSnackUtil {

    public static void setupIntentFloat(final COUICustomSnackBarBuilder.Params params, final COUICustomSnackBar wrapper) {
        // Inflated with no parent, so the view is detached and its root's layout_ attributes are
        // not resolved against any container.
        View view = LayoutInflater.from(wrapper.getContext()).inflate(R.layout.coui_snack_bar_float_item, null);
        RelativeLayout layout = view.findViewById(R.id.rl_float_display);
        layout.setBackgroundResource(R.drawable.coui_snack_bar_intent_background);
        TextView titleText = view.findViewById(R.id.tv_float_title);
        TextView contentText = view.findViewById(R.id.tv_float_sub_title);
        COUIButton actionText = view.findViewById(R.id.nb_float_action);
        COUIRoundImageView iconView = view.findViewById(R.id.iv_float_icon);
        ImageView close = view.findViewById(R.id.iv_float_close);
        // The close icon only dismisses the wrapper; the clicked view passed to the lambda is
        // ignored.
        close.setOnClickListener($ -> wrapper.dismiss());

        // Each null check leaves the layout's own text, icon or listener in place, so a partly
        // filled Params still shows a complete bar.
        if (params.title != null) {
            titleText.setText(params.title);
        }
        if (params.subTitle != null) {
            contentText.setText(params.subTitle);
        }
        if (params.actionText != null) {
            actionText.setText(params.actionText);
        }
        // Here the action click is forwarded as is and does not dismiss the bar, unlike
        // setupNormal, which dismisses first.
        if (params.onActionClick != null) {
            actionText.setOnClickListener(params.onActionClick);
        }
        if (params.iconDrawable != null) {
            iconView.setImageDrawable(params.iconDrawable);
        }
        // closeDrawable replaces the close icon's background, not its image source.
        if (params.closeDrawable != null) {
            close.setBackground(params.closeDrawable);
        }
        params.customView = view;
    }

    public static void setupIntentNotice(final COUICustomSnackBarBuilder.Params params, final COUICustomSnackBar wrapper) {
        View view = LayoutInflater.from(wrapper.getContext()).inflate(R.layout.nx_snack_bar_notice_item, null);
        RelativeLayout layout = view.findViewById(R.id.rl_notice);
        layout.setBackgroundResource(R.drawable.coui_snack_bar_intent_background);

        LinearLayout noticeTitleLayout = view.findViewById(R.id.ll_notice_title);
        ImageView noticeTitleIv = view.findViewById(R.id.iv_notice_title);
        TextView noticeTitle = view.findViewById(R.id.tv_notice_title);
        ImageView noticeContentIv = view.findViewById(R.id.iv_notice_content);
        // Type 1 gives a square icon with both sides at the min width. Type 2 keeps that height
        // but uses the max width, giving a wider icon. Any other value, including the default 0,
        // hides the content icon.
        if (params.noticeIconType == 1) {
            ViewGroup.LayoutParams layoutParams = noticeContentIv.getLayoutParams();
            layoutParams.height = noticeContentIv.getContext().getResources().getDimensionPixelSize(
                    R.dimen.coui_snack_bar_notice_content_icon_min_width);
            layoutParams.width = noticeContentIv.getContext().getResources().getDimensionPixelSize(
                    R.dimen.coui_snack_bar_notice_content_icon_min_width);
            noticeContentIv.setLayoutParams(layoutParams);
            noticeContentIv.setBackgroundResource(R.drawable.coui_ic_intent_notice_small);
        } else if (params.noticeIconType == 2) {
            ViewGroup.LayoutParams layoutParams = noticeContentIv.getLayoutParams();
            layoutParams.height = noticeContentIv.getContext().getResources().getDimensionPixelSize(
                    R.dimen.coui_snack_bar_notice_content_icon_min_width);
            layoutParams.width = noticeContentIv.getContext().getResources().getDimensionPixelSize(
                    R.dimen.coui_snack_bar_notice_content_icon_max_width);
            noticeContentIv.setLayoutParams(layoutParams);
            noticeContentIv.setBackgroundResource(R.drawable.coui_ic_intent_notice_big);
        } else {
            // iconDrawable is still set on this icon further down, but it stays hidden.
            noticeContentIv.setVisibility(View.GONE);
        }
        TextView noticeContent = view.findViewById(R.id.tv_notice_content);
        TextView noticeFinish = view.findViewById(R.id.tv_notice_operate);
        ImageView noticeTitleClose = view.findViewById(R.id.iv_notice_title_close);
        noticeTitleClose.setOnClickListener($ -> wrapper.dismiss());

        // Only the title row is hidden; titleIcon and title are still applied to its children.
        if (params.isTitlePlaceHide) {
            noticeTitleLayout.setVisibility(View.GONE);
        }
        if (params.titleIcon != null) {
            noticeTitleIv.setImageDrawable(params.titleIcon);
        }
        if (params.title != null) {
            noticeTitle.setText(params.title);
        }
        if (params.iconDrawable != null) {
            noticeContentIv.setImageDrawable(params.iconDrawable);
        }
        // The notice style reads contentText, whereas the float and normal styles fill their
        // second line from subTitle.
        if (params.contentText != null) {
            noticeContent.setText(params.contentText);
        }
        if (params.actionText != null) {
            noticeFinish.setText(params.actionText);
        }
        if (params.onActionClick != null) {
            noticeFinish.setOnClickListener(params.onActionClick);
        }
        params.customView = view;
    }

    public static void setupNormal(final COUICustomSnackBarBuilder.Params params, final COUICustomSnackBar wrapper) {
        View view = LayoutInflater.from(wrapper.getContext()).inflate(R.layout.coui_snack_custom_bar_item, null);
        TextView title = view.findViewById(R.id.tv_title);
        TextView content = view.findViewById(R.id.tv_sub_title);
        TextView actionText = view.findViewById(R.id.tv_action);
        // The action button's background is a rounded rectangle tinted with the theme's
        // couiColorPrimary.
        COUIRoundDrawable drawable = new COUIRoundDrawable();
        drawable.setRadius(wrapper.getContext().getResources().getDimension(R.dimen.coui_snack_custom_bar_action_radius));
        drawable.setFillColor(COUIContextUtil.getAttrColor(wrapper.getContext(), R.attr.couiColorPrimary));
        actionText.setBackground(drawable);
        EffectiveAnimationView iconView = view.findViewById(R.id.iv_icon);
        ImageView close = view.findViewById(R.id.iv_close);
        close.setOnClickListener($ -> wrapper.dismiss());

        if (params.title != null) {
            title.setText(params.title);
        }
        if (params.subTitle != null) {
            content.setText(params.subTitle);
        }
        // Deferred until the view has been laid out, because getLineCount() only reflects the
        // wrapped text after layout and returns 0 before it.
        view.post(() -> {
            if (TextUtils.isEmpty(content.getText())) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
            }
            // A title that wraps is clamped to two lines and the subtitle is hidden even if set.
            // For example, a title measuring three lines shows two lines and no subtitle, while a
            // one-line title shows one line plus the subtitle only if it is non-empty.
            if (title.getLineCount() >= 2) {
                title.setLines(2);
                content.setVisibility(View.GONE);
            } else {
                title.setLines(1);
            }
        });
        if (params.actionText != null) {
            actionText.setText(params.actionText);
        }
        // An animation resource takes precedence over iconDrawable; rawId must be positive, so 0
        // means no animation.
        if (params.rawId > 0) {
            iconView.setAnimation(params.rawId);
        } else if (params.iconDrawable != null) {
            iconView.setImageDrawable(params.iconDrawable);
        }
        if (params.closeDrawable != null) {
            close.setBackground(params.closeDrawable);
        }
        if (params.onActionClick != null) {
            // The bar is dismissed before the caller's listener runs, and the same clicked view is
            // passed on.
            actionText.setOnClickListener($ -> {
                wrapper.dismiss();
                params.onActionClick.onClick($);
            });
        }

        params.customView = view;
    }
}
