/*
 * Checks the heart-risk assessment: the step screens, the one-screen variant, the scoring and the
 * statistics sent to the server. The score lives in static fields of AssessmentCaculate. Each
 * screen writes its own answer there, and getRiskrank adds up the parts into totalScore and maps
 * the total to a rank by sex. Tests preset every input with answersOtherThan, so the fields no
 * screen asks have known values and the asked fields start different from what the run picks.
 * After that, only the screens themselves can produce the expected score. The dialog text and the
 * server log line are both compared against that score.
 */
package com.galsadex.mRescue.riskassessment;

import static com.galsadex.mRescue.AppTestSupport.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.galsadex.mRescue.AppTestSupport;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.riskassessment.AssessmentCaculate.AgeScope;
import com.galsadex.mRescue.riskassessment.AssessmentCaculate.BloodPressure_Scope;
import com.galsadex.mRescue.riskassessment.AssessmentCaculate.GoodCholesterol;
import com.galsadex.mRescue.riskassessment.AssessmentCaculate.OverallCholesterol;
import com.galsadex.mRescue.riskassessment.AssessmentCaculate.Riskrank;
import com.galsadex.mRescue.riskassessment.AssessmentCaculate.SEX;
import com.galsadex.mRescue.riskassessment.AssessmentCaculate.Smoking;
import com.galsadex.mRescue.riskassessment.AssessmentCaculate.Treat;

@RunWith(RobolectricTestRunner.class)
public class RiskAssessmentTest {

	@Test
	public void answersFromTheHomeTileGiveTheRankAndScoreAndReachTheServer() {
		// Starts from female and the opposite cholesterol bands, so a male, high-cholesterol
		// result can only come from the clicks below.
		answersOtherThan(SEX.FEMALE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The risk tile on the home screen starts the assessment's home activity. Each radio click
		// that follows records its answer and starts the next step.
		AppTestSupport.click(main, R.id.navigation_riskassessment);
		RiskAssessmentActivity home = AppTestSupport.openNext(main, RiskAssessmentActivity.class);
		AppTestSupport.click(home, R.id.btn_riskassessment_start);
		SexActivity sex = AppTestSupport.openNext(home, SexActivity.class);
		AppTestSupport.click(sex, R.id.radio_sex_male);
		OverallCholesterolActivity total = AppTestSupport.openNext(sex, OverallCholesterolActivity.class);
		AppTestSupport.click(total, R.id.radio_overall_cholesterol_more_7_21);
		GoodCholesterolActivity good = AppTestSupport.openNext(total, GoodCholesterolActivity.class);
		AppTestSupport.click(good, R.id.radio_good_cholesterol_less_1_04);

		// no screen asks age 20-34, smoker, pressure under 120, treated: -9 + 8 + 11 + 2 + 0
		AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message is built from the same string resource with the score and the localised rank
		// name, so the check holds in any locale.
		assertEquals(good.getString(R.string.risk_result_message, 12, good.getString(R.string.risk_rank_middle)),
				shadowOf(result).getMessage().toString());
		// The statistic line carries the lower bound of the age band (20 for 20-34), 1 for male
		// and the total of 12.
		AppTestSupport.waitUntil("the risk statistic", () -> serverLog().contains("statistic: risk age 20 sex 1 score 12\n"));
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's click is posted to the main looper, so the looper has to be idled
		// before the last step can be seen finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(good.isFinishing());
	}

	@Test
	public void theOneScreenAssessmentTakesTheSameStepsAsFragments() {
		// Presets male, so the female answer must come from the one-screen form's own radio
		// button.
		answersOtherThan(SEX.MALE);
		TotalActivity total = Robolectric.buildActivity(TotalActivity.class, new Intent().putExtra("next", 100)).setup().get();
		AppTestSupport.click(total, R.id.radio_sex_female);
		AppTestSupport.click(total, R.id.radio_overall_cholesterol_6_2_7_2);
		AppTestSupport.click(total, R.id.radio_good_cholesterol_1_04_1_29);

		// -7 + 9 + 11 + 1 + 0: 14 is middle for a man, low for a woman
		AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Same inputs through the one screen give a total of 14, which ranks low under the female
		// bands.
		assertEquals(total.getString(R.string.risk_result_message, 14, total.getString(R.string.risk_rank_low)),
				shadowOf(result).getMessage().toString());
		// Here the sex code in the statistic line is 2, for female.
		AppTestSupport.waitUntil("the risk statistic", () -> serverLog().contains("statistic: risk age 20 sex 2 score 14\n"));
	}

	@Test
	public void homeAndBackOnTheCholesterolStepOfTheOneScreenAssessment() {
		// Only the sex step is answered, so the home and back buttons are tried while the form is
		// on its cholesterol question.
		TotalActivity total = Robolectric.buildActivity(TotalActivity.class, new Intent().putExtra("next", 100)).setup().get();
		AppTestSupport.click(total, R.id.radio_sex_male);
		AppTestSupport.click(total, R.id.title_home_img);
		// Home starts MainActivity without finishing this screen, so the back click after it still
		// reaches the same activity and finishes it.
		assertEquals(MainActivity.class.getName(), AppTestSupport.waitForStarted(total).getComponent().getClassName());
		AppTestSupport.click(total, R.id.title_back_img);
		assertTrue(total.isFinishing());
	}

	/** The points of each part and the rank bands of each sex, through getRiskrank(). */
	@Test
	public void scoresAddUpByAgeSmokingCholesterolAndPressureAndRankBySex() {
		// men: 11 low, 12 and 14 middle, 15 high; a negative total is low
		rank(SEX.MALE, AgeScope._50To54, Smoking.yes, OverallCholesterol._4Pt15To5Pt19, GoodCholesterol._1Pt30To1Pt54,
				BloodPressure_Scope._120To129, Treat.no, 11, Riskrank.low);
		rank(SEX.MALE, AgeScope._50To54, Smoking.yes, OverallCholesterol._5Pt2To6Pt19, GoodCholesterol._1Pt30To1Pt54,
				BloodPressure_Scope.less_120, Treat.yes, 12, Riskrank.middle);
		// Men, 55-59, non-smoker, 6.2-7.2 total and 1.04-1.29 good cholesterol at 130-139 pressure
		// untreated add up to 14, the top of the middle band.
		rank(SEX.MALE, AgeScope._55To59, Smoking.no, OverallCholesterol._6Pt2To7Pt2, GoodCholesterol._1Pt04To1Pt29,
				BloodPressure_Scope._130To139, Treat.no, 14, Riskrank.middle);
		// Treatment is the only difference from the row above; it adds one point, taking 14 to 15
		// and the rank from middle to high.
		rank(SEX.MALE, AgeScope._55To59, Smoking.no, OverallCholesterol._6Pt2To7Pt2, GoodCholesterol._1Pt04To1Pt29,
				BloodPressure_Scope._130To139, Treat.yes, 15, Riskrank.high);
		rank(SEX.MALE, AgeScope._75To79, Smoking.yes, OverallCholesterol._more7Pt21, GoodCholesterol.less_1Pt04,
				BloodPressure_Scope.more_160, Treat.yes, 20, Riskrank.high);
		// Every lowest-risk band together gives -10, and a negative total still maps to low rather
		// than falling outside every band.
		rank(SEX.MALE, AgeScope._20To34, Smoking.no, OverallCholesterol.less_4Pt14, GoodCholesterol.more1Pt55,
				BloodPressure_Scope.less_120, Treat.no, -10, Riskrank.low);
		// women: 19 low, 20 and 22 middle, 23 high
		rank(SEX.FEMALE, AgeScope._60To64, Smoking.yes, OverallCholesterol._6Pt2To7Pt2, GoodCholesterol.less_1Pt04,
				BloodPressure_Scope._130To139, Treat.no, 19, Riskrank.low);
		rank(SEX.FEMALE, AgeScope._45To49, Smoking.yes, OverallCholesterol._4Pt15To5Pt19, GoodCholesterol.less_1Pt04,
				BloodPressure_Scope._140To159, Treat.yes, 20, Riskrank.middle);
		rank(SEX.FEMALE, AgeScope._70To74, Smoking.yes, OverallCholesterol._more7Pt21, GoodCholesterol.more1Pt55,
				BloodPressure_Scope.more_160, Treat.yes, 22, Riskrank.middle);
		// Differs from the row above only in the good-cholesterol band; one more point moves 22 to
		// 23 and middle to high.
		rank(SEX.FEMALE, AgeScope._70To74, Smoking.yes, OverallCholesterol._more7Pt21, GoodCholesterol._1Pt30To1Pt54,
				BloodPressure_Scope.more_160, Treat.yes, 23, Riskrank.high);
		// Puts the shared static inputs back to the same preset the flow tests use, so this test's
		// last case is not what other tests see.
		answersOtherThan(SEX.FEMALE);
	}

	/** Leaving risk assessment sends module 4 and the seconds spent. */
	@Test
	public void leavingRiskAssessmentRecordsItsTime() {
		// Setup records the time the screen was opened. Idling the main looper 4444 seconds then
		// moves the clock that far forward before back is pressed.
		RiskAssessmentActivity home = Robolectric.buildActivity(RiskAssessmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4444));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// Module 4 is the code sent for this screen, and the time is the whole seconds between
		// opening and leaving.
		AppTestSupport.waitUntil("the statistic", () -> serverLog().contains("statistic: module 4 time 4444\n"));
	}

	/**
	 * Writes all seven inputs before calling getRiskrank. totalScore is only checked after that
	 * call, because getRiskrank is what fills it in from those inputs.
	 */
	private static void rank(SEX sex, AgeScope age, Smoking smoking, OverallCholesterol total, GoodCholesterol good,
			BloodPressure_Scope pressure, Treat treat, int score, Riskrank rank) {
		AssessmentCaculate.sex = sex;
		AssessmentCaculate.ageScope = age;
		AssessmentCaculate.isSmoking = smoking;
		AssessmentCaculate.overall_cholesterol = total;
		AssessmentCaculate.good_cholesterol = good;
		AssessmentCaculate.bloodpressure_scope = pressure;
		AssessmentCaculate.isTreat = treat;
		assertEquals(rank, AssessmentCaculate.getRiskrank());
		assertEquals(score, AssessmentCaculate.totalScore);
	}

	/** The inputs no screen asks at their declared values; the asked ones at other values than the run picks. */
	private static void answersOtherThan(SEX sex) {
		// The three asked inputs get the bands opposite to those the flows choose. Age 20-34,
		// smoking, pressure under 120 and treatment are never asked by any screen, so they keep
		// these values.
		AssessmentCaculate.sex = sex;
		AssessmentCaculate.overall_cholesterol = OverallCholesterol.less_4Pt14;
		AssessmentCaculate.good_cholesterol = GoodCholesterol.more1Pt55;
		AssessmentCaculate.ageScope = AgeScope._20To34;
		AssessmentCaculate.isSmoking = Smoking.yes;
		AssessmentCaculate.bloodpressure_scope = BloodPressure_Scope.less_120;
		AssessmentCaculate.isTreat = Treat.yes;
	}


	@Test
	public void aVolumeKeyIsLeftToTheSystemOnTheRiskScreens() {
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		RiskAssessmentActivity home = Robolectric.buildActivity(RiskAssessmentActivity.class).setup().get();
		// Returning false lets the system handle the volume key, and the screen must not finish
		// because of it.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertFalse(home.isFinishing());
		OverallCholesterolActivity step = Robolectric.buildActivity(OverallCholesterolActivity.class).setup().get();
		assertFalse(step.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		// On a question step, back is consumed (true) and opens a confirmation dialog instead of
		// leaving.
		assertTrue(step.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(asked.isShowing());
		TotalActivity total = Robolectric.buildActivity(TotalActivity.class, new Intent().putExtra("next", 100)).setup().get();
		assertFalse(total.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertTrue(total.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// The one-screen form shows its own, new dialog on back rather than leaving the earlier
		// step's dialog as the latest.
		assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
