/*
 * Builds a styled dialog from a fixed layout with a title, up to two buttons and one body: plain
 * text, a spannable with tappable links, or a custom view. The Builder setters only store values
 * and return the builder so calls can chain. No view is touched until create inflates the layout,
 * fills it and returns a new dialog. Each create call builds a fresh dialog, so one builder can
 * produce several. Button callbacks receive that dialog and the DialogInterface button constant,
 * and nothing here dismisses the dialog after a tap.
 */
package com.tortetec.LuckyCam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog{

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
        private String positiveText;
        private String negativeText;
        private SpannableStringBuilder messageSpannable;
		private OnClickListener positiveListener;
        private OnClickListener negativeListener;
		private View customView;
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

        /**
         * Set the Dialog message from SpannableStringBuilder
         */
        public Builder setMessage(SpannableStringBuilder message) {
            // If a plain message is also set, through the String or resource form, create shows
            // that message and ignores this spannable.
            this.messageSpannable = message;
            return this;
        }

		public Builder setCustomView(View customView)
		{
			// Used only when neither kind of message is set. It then replaces everything the
			// layout had in its content container.
			this.customView = customView;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// The cast needs an unstyled string resource, because getText returns a styled
			// CharSequence for text that has markup.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }


        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.title)).setText(title);
            // A button is shown only when its text was given. Text without a listener gives a
            // visible button that does nothing when tapped.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener receives the dialog built by this create call,
                                    // so it can dismiss that dialog itself.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

			// Only the first non-null body is used, in the order plain message, spannable, custom
			// view. For example, setMessage("Done") together with setCustomView(v) shows "Done",
			// and v is never added.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if(messageSpannable != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(messageSpannable);
                ((TextView) layout.findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            } else if(customView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						customView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
