/*
 * Runs a questionnaire screen. Questions load in the background from HealthManager into a
 * ListView, and answering one reveals the next. Once the last row holds an answer, the answers are
 * scored per type, converted to a 0 to 100 scale and reduced to one TestingResult. When more than
 * one candidate type remains, an extra row is appended whose options are those candidates, and
 * picking one sets the result. The footer button submits only after a result exists; it opens the
 * result screen and returns the result and per-type scores to the caller. Leaving with any
 * answered question saves progress, and the next launch offers to resume it through a dialog.
 */
package oms.mmc.app.almanac.ui.health;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.health.Bean.HealthBean;
import oms.mmc.app.almanac.data.health.Bean.HealthTestBean;
import oms.mmc.app.almanac.data.health.Bean.TestResultBean;
import oms.mmc.app.almanac.data.health.Bean.TestingContact.TestingResult;
import oms.mmc.app.almanac.data.health.HealthManager;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.ui.AlcBaseAdActivity;
import oms.mmc.os.AsyncTask;
import oms.mmc.util.Logger;
import oms.mmc.util.ViewFinder;

public class HealthTestActivity extends AlcBaseAdActivity implements View.OnClickListener {

	private ListView listView = null;
	private LinearLayout headerView = null, footerView = null;
	private TextView footerTestButton = null;
	private Dialog exitDialog = null;

	private HealthManager healthData = null;

	private HealthTestAdapter adapter;

	/**
	 * currentPosition is the adapter position most recently revealed. questionCount is the number
	 * of question rows, set when questions load; the adapter treats every later position as the
	 * result-choice row.
	 */
	private int currentPosition = 0, questionCount = 0;

	/**
	 * Candidate types offered in the extra choice row; rebuilt by recomputeScores whenever the
	 * outcome is not PINGHE.
	 */
	private List<HealthTestBean> resultBeans = null;
	/**
	 * Final outcome. It stays null until scoring or the extra row settles on one type, and
	 * submitResult does nothing while it is null.
	 */
	private TestingResult testingResult = null;
	private boolean hasAnswers = false;

	/**
	 * Per-type tallies keyed by the type int: question count, raw score and converted score. Built
	 * in loadQuestions and sent back to the caller on submit.
	 */
	private Map<Integer, TestResultBean> resultMap = null;
	/**
	 * Progress stored by HealthManager. It is set to null when the user discards it, which makes
	 * loadQuestions start fresh.
	 */
	private List<HealthTestBean> savedBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alc_health_listview);
		healthData = HealthManager.getInstance(this);
		listView = (ListView) ViewFinder.findView(this, R.id.alc_base_listview);
		listView.setPadding(0, 0, 0, 10);
		adapter = new HealthTestAdapter(this);
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.alc_layout_health_test_header, null);
		// Header and footer are added before setAdapter; on older Android versions adding a header
		// after the adapter is set throws.
		listView.addHeaderView(headerView);
		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.alc_layout_health_test_footer, null);
		footerTestButton = (TextView) ViewFinder.findClickableView(footerView, R.id.alc_health_test_footer_test, this);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		
		// 查看saveBeans是否不为空
		savedBeans = healthData.getSavedTestingBeans();
		// Stored answers from an earlier visit lead to the resume dialog, whose buttons then call
		// loadQuestions; otherwise questions load right away.
		if (savedBeans.size() > 0) {
			showExitDialog();
		} else {
			loadQuestions();
		}

		// Records an analytics event for opening the test.
		HashMap<String, String> umengMap = new HashMap<String, String>();
		umengMap.put("open", "打开");
		trackEvent("health_testing", umengMap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is RESULT_OK. When a screen launched from here reports success, its data is forwarded
		// to this activity's caller and this activity closes.
		if (-1 == resultCode) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alc_health_test, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The choice item opens the selection screen, whose OK result onActivityResult relays.
		// Home saves progress the same way back does.
		if (item.getItemId() == R.id.alc_health_menu_choice) {
			ActivityLauncher.openHealthSelect(this);
		} else if (item.getItemId() == android.R.id.home) {
			saveProgressAndFinish();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		setTitleText(R.string.alc_title_health_testing);
		super.onResume();
	}

	/**
	 * Adds one question's points to the running total. Options 1 to 5 score 1 to 5, and scoreType
	 * 2 reverses the scale: option 1 of a type-2 question scores 5 and option 4 scores 2, while
	 * option 3 scores 3 either way.
	 */
	private int scoreForOption(int checkedId, int scoreType, int totalScore) {
		if (checkedId == R.id.alc_health_test_item_opt_1) {
			totalScore += 2 == scoreType ? 5 : 1;
		} else if (checkedId == R.id.alc_health_test_item_opt_2) {
			totalScore += 2 == scoreType ? 4 : 2;
		} else if (checkedId == R.id.alc_health_test_item_opt_3) {
			totalScore += 3;
		} else if (checkedId == R.id.alc_health_test_item_opt_4) {
			totalScore += 2 == scoreType ? 2 : 4;
		} else if (checkedId == R.id.alc_health_test_item_opt_5) {
			totalScore += 2 == scoreType ? 1 : 5;
		} else {
			totalScore = 0;
		}
		return totalScore;
	}

	/**
	 * 中医体质评分公式
	 */
	private int convertScore(TestResultBean testResultBean) {
		double originalScore = testResultBean.originalScore;
		double originalMinimumScore = testResultBean.number;
		// number is the type's question count, so raw scores span from number (all 1s) to
		// 5*number; this maps that span onto 0 to 100, truncated by the cast. Example: 7 questions
		// with raw 21 gives (21-7)*100/28 = 50.
		int converScore = (int) ((originalScore - originalMinimumScore) * 100 / (originalMinimumScore * 4));
		return converScore;
	}

	@Override
	public void onBackPressed() {
		// Progress is saved before the default back handling runs.
		saveProgressAndFinish();
		super.onBackPressed();
	}

	/**
	 * Persists the whole adapter list, unanswered rows included, but only when some row has a
	 * checkedId other than -1. An untouched test therefore leaves storage as it was.
	 */
	private void saveProgressAndFinish() {
		boolean hasSelectedAnswer = false;
		if (adapter.getBeans() != null) {
			for (HealthTestBean bean : adapter.getBeans()) {
				if (-1 != bean.checkedId) {
					hasSelectedAnswer = true;
					break;
				}
			}
		}
		if (hasSelectedAnswer) {
			healthData.saveTestingBeans(adapter.getBeans());
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alc_health_test_footer_test) {
			submitResult();
		} else if (v.getId() == R.id.alc_yueli_exit_waive_btn) {
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
			loadQuestions();
		} else if (v.getId() == R.id.alc_yueli_exit_cancel_btn) {
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
			savedBeans.clear();
			savedBeans = null;
			healthData.clearTestingBeans();
			loadQuestions();
		}
	}

	/**
	 * Builds one HealthTestBean per question and one TestResultBean per type in the background.
	 * Then, on the UI thread, it either restores saved progress or opens the first question.
	 */
	private void loadQuestions() {
		new AsyncTask<Void, Void, List<HealthTestBean>>() {

			@Override
			protected List<HealthTestBean> doInBackground(Void... params) {
				List<HealthBean> healthBeans = healthData.getHealthBeans();
				List<HealthTestBean> testBeans = null;
				if (healthBeans != null) {
					testBeans = new ArrayList<HealthTestBean>();
					resultMap = new HashMap<Integer, TestResultBean>();
					for (HealthBean healthBean : healthBeans) {
						TestResultBean resultBean = new TestResultBean();
						resultBean.type = healthBean.type;
						// number starts as the type's question count, which convertScore uses as
						// the minimum raw score.
						resultBean.number = healthBean.ques.size();
						for (HealthBean.Item item : healthBean.ques) {
							HealthTestBean testBean = new HealthTestBean();
							testBean.id = item.id;
							testBean.title = item.name;
							testBean.type = healthBean.type;
							testBean.scoreType = item.scoreType;
							// Every question starts hidden. onPostExecute reveals the first, and
							// each answer reveals the next.
							testBean.showRadio = false;
							testBeans.add(testBean);
						}
						resultMap.put(healthBean.type, resultBean);
					}
					questionCount = testBeans.size();
				}
				return testBeans;
			}

			@Override
			protected void onPostExecute(List<HealthTestBean> result) {
				if (result != null) {
					int scrollItemPosition = -1;
					// Saved progress is used only if it covers every current question. Titles are
					// refreshed from the new text by index, and the last revealed row is
					// remembered for scrolling.
					if (savedBeans != null && result.size() <= savedBeans.size()) {
						for (int i = 0; i < result.size(); i++) {
							savedBeans.get(i).title = result.get(i).title;
							if (savedBeans.get(i).showRadio) {
								scrollItemPosition = i;
							}
						}
						// 删除多余的
						if (savedBeans.size() > result.size()) {
							savedBeans.remove(savedBeans.size() - 1);
						}
						adapter.setBeans(savedBeans);
						// Rescores the restored answers so testingResult and the extra row reflect
						// them.
						recomputeScores();
					} else {
						// A fresh test reveals only the first question.
						result.get(0).showRadio = true;
						adapter.setBeans(result);
					}
					adapter.notifyDataSetChanged();
					if (-1 != scrollItemPosition && scrollItemPosition < result.size()) {
						listView.setSelection(scrollItemPosition);
					}
				}
			}

		}.execute();
	}

	/**
	 * Built once and reused, and its two buttons report to onClick. The content width is 80% of
	 * the display width, e.g. 864 px on a 1080 px screen.
	 */
	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.alc_yueli_jishi_style);

			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.alc_layout_yueli_exit_dialog, null);

			Button waiveBtn = (Button) ViewFinder.findClickableView(view, R.id.alc_yueli_exit_waive_btn, this);
			Button cancleBtn = (Button) ViewFinder.findClickableView(view, R.id.alc_yueli_exit_cancel_btn, this);
			TextView dialogTitle = (TextView) ViewFinder.findView(view, R.id.alc_yueli_exit_text);
			dialogTitle.setText(R.string.alc_health_test_dialog_title);
			waiveBtn.setText(R.string.alc_health_test_dialog_sure);
			cancleBtn.setText(R.string.alc_health_test_dialog_cancle);
			int dstWidth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dstWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			exitDialog.setContentView(view, params);
		}
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

	/**
	 * Does nothing until testingResult is set. Otherwise it opens the result screen and returns
	 * the result plus the per-type map (a HashMap, hence Serializable). It then records a
	 * completion event and closes.
	 */
	private void submitResult() {
		if (testingResult != null) {
			// 打开结果页面
			ActivityLauncher.openHealthResult(this, testingResult);
			// 设置结果
			Intent result = new Intent();
			result.putExtra("ext_data", testingResult);
			result.putExtra("ext_data_1", (Serializable) resultMap);
			HashMap<String, String> umengMap = new HashMap<String, String>();
			umengMap.put("complete", "完成");
			trackEvent("health_testing", umengMap);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * 重新计算总分
	 */
	private void recomputeScores() {
		// Each pass overwrites hasAnswers, so after the loop it tells only whether the last row
		// has an answer; scoring therefore waits until the end of the test.
		for (HealthTestBean bean : adapter.getBeans()) {
			if (-1 != bean.checkedId) {
				hasAnswers = true;
			} else {
				hasAnswers = false;
			}
		};

		// An existing extra choice row forces a rescore. It is removed first, so the candidates
		// are recomputed from the answers rather than kept from the last run.
		if (adapter.extraBean != null) {
			hasAnswers = true;
			adapter.setExtraBean(null);
			adapter.getBeans().remove(adapter.getCount() - 1);
			adapter.notifyDataSetChanged();
		}

		// 如果前面有选择
		if (hasAnswers) {
			// Counts are rebuilt from the rows present, and convertScore later uses them as each
			// type's minimum raw score.
			for (TestResultBean resultBean : resultMap.values()) {
				resultBean.number = 0;
			}
			for (HealthTestBean bean : adapter.getBeans()) {
				resultMap.get(bean.type).number++;
			}
			// Each adapter row whose id also appears in the manager's list adds one to its type's
			// count. It also copies its answer onto that entry, which is then scored along with
			// the adapter rows.
			List<HealthTestBean> notAnswers = healthData.getHealthTestBeans();
			if (notAnswers != null && notAnswers.size() > 0) {
				for (HealthTestBean bean : adapter.getBeans()) {
					for (HealthTestBean test : notAnswers) {
						if (test.id == bean.id) {
							TestResultBean resultBean = resultMap.get(test.type);
							resultBean.number++;
							test.checkedId = bean.checkedId;
							break;
						}
					}
				}
			}

			List<HealthTestBean> beans = new ArrayList<HealthTestBean>(adapter.getBeans());
			if (notAnswers != null) {
				beans.addAll(notAnswers);
			}

			int yangxuScore = 0, yingxuScore = 0, qixuScore = 0, tansiScore = 0, sireScore = 0, xueyuScore = 0, tebingScore = 0, qiyuScore = 0, pingheScore = 0;

			// Accumulates a raw total per type through scoreForOption.
			for (HealthTestBean bean : beans) {
				switch (TestingResult.valueOf(bean.type)) {
				case YANGXU:
					yangxuScore = scoreForOption(bean.checkedId, bean.scoreType, yangxuScore);
					break;
				case YINGXU:
					yingxuScore = scoreForOption(bean.checkedId, bean.scoreType, yingxuScore);
					break;
				case QIXU:
					qixuScore = scoreForOption(bean.checkedId, bean.scoreType, qixuScore);
					break;
				case TANSI:
					tansiScore = scoreForOption(bean.checkedId, bean.scoreType, tansiScore);
					break;
				case SIRE:
					sireScore = scoreForOption(bean.checkedId, bean.scoreType, sireScore);
					break;
				case XUEYU:
					xueyuScore = scoreForOption(bean.checkedId, bean.scoreType, xueyuScore);
					break;
				case TEBING:
					tebingScore = scoreForOption(bean.checkedId, bean.scoreType, tebingScore);
					break;
				case QIYU:
					qiyuScore = scoreForOption(bean.checkedId, bean.scoreType, qiyuScore);
					break;
				case PINGHE:
					pingheScore = scoreForOption(bean.checkedId, bean.scoreType, pingheScore);
					break;
				}
			}

			List<Integer> originScores = new ArrayList<Integer>();
			originScores.add(yangxuScore);
			originScores.add(yingxuScore);
			originScores.add(qixuScore);
			originScores.add(tansiScore);
			originScores.add(sireScore);
			originScores.add(xueyuScore);
			originScores.add(tebingScore);
			originScores.add(qiyuScore);
			originScores.add(pingheScore);

			// Scores are stored by list index, so resultMap needs keys 0 to 8 in the order above,
			// PINGHE last.
			for (int i = 0; i < originScores.size(); i++) {
				resultMap.get(i).originalScore = originScores.get(i);
			}

			// The resource array lists the type keys that receive a converted score.
			int[] types = getResources().getIntArray(R.array.alc_zhongyi_corporeity_index);
			for (int i = 0; i < types.length; i++) {
				resultMap.get(types[i]).converScore = convertScore(resultMap.get(types[i]));
			}

			Logger.e("[health] mTestResultBeanMap = " + resultMap.toString());

			// 判断是否中和质 不是中和质那么判断那大于30的项中哪个项最高
			if (isBalanced()) {
				testingResult = TestingResult.PINGHE;
			} else {
				// Collects the converted scores of the eight non-PINGHE types in
				// getConstitutionTypes order; index i here is matched to symptoms[i] and
				// TestingResult.valueOf(i) below.
				List<Integer> typeList = getConstitutionTypes();
				originScores.clear();
				for (int type : typeList) {
					originScores.add(resultMap.get(type).converScore);
				}
				String[] symptoms = getResources().getStringArray(R.array.alc_zhongyi_corporeity_symptom);

				int maxScore = Collections.max(originScores);

				resultBeans = new ArrayList<HealthTestBean>();

				// 最高分低于30时列出全部类型，否则列出与最高分相同的类型
				if (maxScore < 30) {
					for (int i = 0; i < types.length; i++) {
						HealthTestBean bean = new HealthTestBean();
						bean.title = symptoms[types[i]];
						bean.type = TestingResult.valueOf(i).ordinal();
						resultBeans.add(bean);
					}
				} else {
					// Example: converted scores 45, 20, 45 and lower give a max of 45, so the
					// first and third types become candidates.
					for (int i = 0; i < originScores.size(); i++) {
						if (maxScore == originScores.get(i)) {
							HealthTestBean bean = new HealthTestBean();
							bean.title = symptoms[i];
							bean.type = TestingResult.valueOf(i).ordinal();
							resultBeans.add(bean);
						}
					}
				}
				testingResult = null;
				
				// Several candidates become an extra row appended after the questions. Its
				// position is at least questionCount, so the adapter renders it as a choice list.
				// A single candidate becomes the result directly.
				if (resultBeans.size() > 1) {
					HealthTestBean extra = new HealthTestBean();
					extra.title = getString(R.string.alc_health_test_result_title);
					adapter.addBean(extra);
					adapter.setExtraBean(extra);
					adapter.notifyDataSetChanged();
				} else {
					testingResult = TestingResult.valueOf(resultBeans.get(0).type);
				}
			}
		}
	}

	/**
	 * 是否是中和质 所有项中，中和质需要60分以上 而其他项需要低于40分
	 */
	private boolean isBalanced() {
		boolean result = false;
		if (resultMap.get(TestingResult.PINGHE.ordinal()).converScore >= 60) {
			List<Integer> indexs = getConstitutionTypes();
			result = true;
			// result stays true only if every type the loop visits scores below 40; the first
			// score of 40 or more ends it false. Example: PINGHE at 65 with the others at most 35
			// is balanced.
			for (int i = indexs.get(0); i < indexs.size(); i++) {
				if (resultMap.get(indexs.get(i)).converScore >= 40) {
					result = false;
					break;
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * The eight non-PINGHE types in fixed order; recomputeScores matches list index to the symptom
	 * array and TestingResult.valueOf.
	 */
	private List<Integer> getConstitutionTypes() {
		List<Integer> types = new ArrayList<Integer>();
		types.add(TestingResult.YANGXU.ordinal());
		types.add(TestingResult.YINGXU.ordinal());
		types.add(TestingResult.QIXU.ordinal());
		types.add(TestingResult.TANSI.ordinal());
		types.add(TestingResult.SIRE.ordinal());
		types.add(TestingResult.XUEYU.ordinal());
		types.add(TestingResult.TEBING.ordinal());
		types.add(TestingResult.QIYU.ordinal());
		return types;
	}

	/**
	 * Holds the row list by reference, so changes the activity makes to those beans show after
	 * notifyDataSetChanged. extraBean is the appended choice row, or null.
	 */
	private class HealthTestAdapter extends BaseAdapter {

		private List<HealthTestBean> beans;
		private LayoutInflater inflater;
		private HealthTestBean extraBean;

		public HealthTestAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public List<HealthTestBean> getBeans() {
			return beans;
		}

		public HealthTestBean getBean(int position) {
			return null == beans ? null : beans.get(position);
		}

		public void setBeans(List<HealthTestBean> beans) {
			this.beans = beans;
		}

		public void addBean(HealthTestBean bean) {
			beans.add(bean);
		}

		public void setExtraBean(HealthTestBean extraBean) {
			this.extraBean = extraBean;
		}

		@Override
		public int getCount() {
			return null == beans ? 0 : beans.size();
		}

		@Override
		public Object getItem(int position) {
			return getBean(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row kinds make ListView hand recycled views only to rows of the same kind.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// 0代表问题，1代表结果
			return position < questionCount ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			switch (getItemViewType(position)) {
			case 0:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.alc_layout_health_test_items, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.alc_health_items_title);
					holder.optionsGroup = (RadioGroup) convertView.findViewById(R.id.alc_health_items_opt_layout);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Only revealed questions show their options.
				holder.optionsGroup.setVisibility(getBean(position).showRadio ? View.VISIBLE : View.GONE);
				// The listener is replaced on every bind because a recycled view still carries the
				// previous position's listener.
				holder.optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 选中的id不为-1 并且当前的RadioGroup是显示的
						if (-1 != checkedId && getBean(position).showRadio) {
							// 设置CheckedId
							if (checkedId != getBean(position).checkedId) {
								// Rescoring happens only on a real change, so replaying a stored
								// answer through check() below does not trigger it.
								getBean(position).checkedId = checkedId;
								recomputeScores();
							};
							// 打开下一项
							if (position + 1 < adapter.getCount() && !adapter.getBean(position + 1).showRadio) {
								currentPosition = position + 1;
								adapter.getBean(position + 1).showRadio = true;
								adapter.notifyDataSetChanged();
								listView.setSelection(currentPosition);
							}
						}
					}
				});
				// Rows are numbered from 1, e.g. position 2 shows "3. " before the title.
				holder.title.setText((position + 1) + ". " + getBean(position).title);
				// Restores the stored answer or clears the group, since a recycled group may still
				// show another row's choice. The listener ignores the -1 callback from clearCheck.
				if (getBean(position).checkedId != -1) {
					int checkedId = getBean(position).checkedId;
					holder.optionsGroup.check(checkedId);
				} else {
					holder.optionsGroup.clearCheck();
				}
				break;
			case 1:
				// The choice row is inflated fresh on each bind. Its default options are removed
				// and one radio button is added per candidate, with each button's id recorded in
				// rid for the listener.
				convertView = inflater.inflate(R.layout.alc_layout_health_test_items, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.alc_health_items_title);
				holder.optionsGroup = (RadioGroup) convertView.findViewById(R.id.alc_health_items_opt_layout);
				holder.optionsGroup.removeAllViews();
				holder.optionsGroup.setOrientation(RadioGroup.VERTICAL);
				holder.optionsGroup.setGravity(Gravity.LEFT);
				holder.optionsGroup.setPadding(20, 0, 0, 0);
				for (int i = 0; i < resultBeans.size(); i++) {
					RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.alc_radio_health_test, null);
					radioButton.setText(resultBeans.get(i).title);
					holder.optionsGroup.addView(radioButton);
					resultBeans.get(i).rid = radioButton.getId();
				}

				// Picking an option stores its id on extraBean and sets testingResult to the
				// candidate whose rid matches, which lets submit proceed.
				holder.optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(checkedId!=-1)
						{
							extraBean.checkedId = checkedId;
							for (HealthTestBean test : resultBeans) {
								if (test.rid == checkedId) {
									testingResult = TestingResult.valueOf(test.type);
								}
							}
						}
					}
				});
				holder.title.setText((position + 1) + ". " + extraBean.title);
				if (extraBean.checkedId != -1) {
					int checkedId = extraBean.checkedId;
					holder.optionsGroup.check(checkedId);
				} else {
					holder.optionsGroup.clearCheck();
				}
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			TextView title;
			RadioGroup optionsGroup;
		}
	}
}
