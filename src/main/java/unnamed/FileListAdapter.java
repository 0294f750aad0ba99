/*
 * Feeds a list of FileItem rows to an Android list view, inflating one layout per row, filling its
 * text and loading the thumbnail through Glide. Checked state lives in a map keyed by row position
 * plus a list of selected items; only user taps on a row checkbox change them and report the
 * selection to the listener. updateTypeTimes builds one label per file, kept only at its first
 * occurrence, which getView shows on that row, and showCheckboxes and hideCheckboxes flip
 * selection mode and redraw.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortetec.LuckyCam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public
class FileListAdapter extends BaseAdapter {
	private SelectionListener listener;
	/**
	 * Keys are row positions; the constructor seeds false for each, and getView treats a missing
	 * key as unchecked, so after clearChecked every row reads as unchecked.
	 */
	private Map<Integer, Boolean> checkedStates = new HashMap<>();

	public interface SelectionListener {
		void onSelectionChanged(List<FileItem> selectedFiles);
	}

	public class ViewHolder
	{
		TextView titleView;
		ImageView thumbView; //缩略图
		TextView sizeView;
		ImageView movieIcon;
		ImageView photoIcon;
		CheckBox checkBox;
		TextView typeTimeView;
		TextView resolutionView;
		TextView movieTimeView;
	}
	private boolean selectionMode = false;
	private ArrayList<FileItem> files;
	private Context context;
	/**
	 * Items whose boxes the user ticked, in tick order; this same list object is passed to the
	 * listener on every change.
	 */
	private List<FileItem> selectedFiles;

	public FileListAdapter(Context context, ArrayList<FileItem> list) {
		this.files = list;
		this.selectedFiles = new ArrayList<FileItem>();
		this.context = context;
		for (int i = 0; i < list.size(); i++) {
			checkedStates.put(i, false);
		}
	}
	/**
	 * Empties both selection stores without redrawing; rows show the unchecked state the next time
	 * they are bound.
	 */
	public void clearChecked() {
		checkedStates.clear();
		selectedFiles.clear();
	}

	public void hideCheckboxes() {
		selectionMode = false;
		notifyDataSetChanged();
	}

	List<String> typeLabels = new ArrayList<>();
	List<String> typeTimes = new ArrayList<>();
	
	/**
	 * Label rule, e.g. "VID12345678.mp4" keeps digits 123456784 and gives 1234_5678;
	 * "clip_ab_c.mov" has no digits and is longer than eight, giving its first nine characters
	 * clip_ab_c; "a1.png" gives a.
	 */
	public void updateTypeTimes(ArrayList<FileItem> files) {
		List<String> typeLabels = new ArrayList<>();
		this.typeTimes = new ArrayList<>();
		
		// An empty input leaves typeTimes empty, which makes getView skip the label for every row.
		if (files.size() == 0) {
			return;
		}else {
			for(int i = 0; i < files.size(); i++) {
				String filename = files.get(i).getName();
	            // 去除非数字字符
	            String numberPart = Pattern.compile("[^0-9]").matcher(filename).replaceAll("");
	            String label = "";
	            if (numberPart.length() >= 8) {
	                // 取数字部分的前8位，格式为 xxxx_xxxx
	                label = numberPart.substring(0, 4) + "_" +
	                		numberPart.substring(4, 8);
	            } else {
	                // 数字不足8位时：文件名较长则取前9个字符，否则取扩展名之前的部分
	                int length = filename.length();
					if (length > 8) {
						label = filename.substring(0,9);
					}else {
						label = filename.split("\\.")[0];
					}
	            }
	            typeLabels.add(label);
			}
			
			// Repeats of a label seen anywhere earlier become null, so [A, A, B] yields [A, null,
			// B] and only the first row of each group shows its label.
			for(String str : typeLabels) {
				if (typeTimes.contains(str)) {
					str = null;
					typeTimes.add(str);
				} else {
					typeTimes.add(str);
				}
			}
			
		}
	}
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int i) {
		return files.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		FileItem thisItem = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_item_file, null);
			viewHolder = new ViewHolder();
			
			viewHolder.titleView = view.findViewById(R.id.title);
			viewHolder.thumbView = view.findViewById(R.id.thumbImage);
			viewHolder.sizeView = view.findViewById(R.id.size);
			viewHolder.movieIcon = view.findViewById(R.id.dow_movie);
			viewHolder.photoIcon = view.findViewById(R.id.dow_photo);
			viewHolder.checkBox = view.findViewById(R.id.show_choose);
			viewHolder.typeTimeView = view.findViewById(R.id.type_time);
			viewHolder.resolutionView = view.findViewById(R.id.reslution);
			viewHolder.movieTimeView = view.findViewById(R.id.movie_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		thisItem = files.get(i);
		// A recycled row may carry another item's icons, so both are reset to hidden on every
		// bind.
		viewHolder.movieIcon.setVisibility(View.GONE);
		viewHolder.photoIcon.setVisibility(View.GONE);
		viewHolder.titleView.setText(thisItem.getName());
        // When filled, typeTimes is read by the same position as files, so it must have been built
        // from a list at least as long as the one shown.
        if (typeTimes.size() != 0) {
			if (typeTimes.get(i) == null) {
				viewHolder.typeTimeView.setVisibility(View.GONE);
			}else {
				viewHolder.typeTimeView.setVisibility(View.VISIBLE);
				viewHolder.typeTimeView.setText(typeTimes.get(i));
			}
		}
		

		try {
			String sizeContent = Formatter.formatFileSize(this.context, Long.valueOf(thisItem.getSize()).longValue());
			if (!TextUtils.isEmpty(sizeContent)) {
				viewHolder.sizeView.setText(sizeContent);
			}
		} catch (Exception e) {
			// 大小无法解析时保留原有文本
		}

		if (thisItem.isChecked()) {
			viewHolder.checkBox.setChecked(true);
		}else {
			viewHolder.checkBox.setChecked(false);
		}

		
		// The map value overrides the item's own flag set just above.
		boolean isChecked = checkedStates.get(i) != null ? checkedStates.get(i) : false;
        viewHolder.checkBox.setChecked(isChecked);
        // Each bind replaces the previous row's listener; the isPressed check ignores programmatic
        // setChecked calls such as the one above, so only a user tap updates the map and
        // selection.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if (buttonView.isPressed()) {
					checkedStates.put(i, checked);
					if (checked) {
						selectedFiles.add(files.get(i));
					} else {
						selectedFiles.remove(files.get(i));
					}
					if(listener != null) {
						listener.onSelectionChanged(selectedFiles);
					}
				} else {
					return;
				}

            }
        });
        if(!selectionMode) {
        	viewHolder.checkBox.setVisibility(View.GONE);
        }else {
        	viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

		// The path is URI-decoded before loading, and the placeholder shows until the thumbnail
		// arrives.
		Glide.with(context)
				.load(Uri.decode(thisItem.getPath()))
				.placeholder(R.drawable.placeholder)
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.into(viewHolder.thumbView);
		return view;
	}
	
	/**
	 * files is the same list object handed to the constructor, so the caller's list is emptied
	 * too.
	 */
	public void clearFiles() {
		if (!files.isEmpty()) {
			files.clear();
			notifyDataSetChanged();
		}
	}
	
	public void removeFile(int index) {
		if (!files.isEmpty()) {
			files.remove(index);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only the first listener set is kept; later calls are ignored.
	 */
	public void setSelectionListener(SelectionListener listener) {
		if(this.listener == null) {
			this.listener = listener;
		}
	}

	public void showCheckboxes(){
		selectionMode = true;
		notifyDataSetChanged();
	}
}
