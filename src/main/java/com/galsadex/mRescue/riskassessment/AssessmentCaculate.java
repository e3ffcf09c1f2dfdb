/*
 * Computes a point-based risk rank for one person from static input fields: sex, age band, total
 * and good cholesterol bands, smoking, blood pressure band and whether it is treated. Callers
 * assign those fields, then call getRiskrank. getRiskrank calls getResult, which adds five
 * sub-scores (age, smoking, total cholesterol, good cholesterol and blood pressure) and maps the
 * sum to high, middle or low using cut-offs that differ by sex. The smoking and total-cholesterol
 * scorers first fold the five-year age band into a ten-year band and store it in a shared static
 * field before reading it. All state is static and unsynchronised, so every caller reads and
 * writes the same fields.
 */
package com.galsadex.mRescue.riskassessment;

import android.util.Log;

public class AssessmentCaculate {
    /**
     * These fields are the inputs read by every scorer. Their initial values describe a male
     * smoker in _20To34 with the lowest cholesterol and blood pressure bands and treatment. That
     * person scores A=-9, B=8, C=0, D=2 and E=0, a total of 1, which ranks low. Only sex is
     * public; the other inputs are package-private, so only code in this package can assign them.
     */
    public static SEX sex = SEX.MALE;
    static AgeScope ageScope = AgeScope._20To34;
    static OverallCholesterol overall_cholesterol = OverallCholesterol.less_4Pt14;
    static GoodCholesterol good_cholesterol = GoodCholesterol.less_1Pt04;
    static Smoking isSmoking = Smoking.yes;
    static BloodPressure_Scope bloodpressure_scope = BloodPressure_Scope.less_120;
    static Treat isTreat = Treat.yes;
    /**
     * result
     */
    static int totalScore = 0;
    /**
     * These are ten-year age bands derived from ageScope. caculateScore_IsSmoking and
     * caculateScore_overall_cholesterol each rewrite their own field before switching on it,
     * because every AgeScope constant has a case. As a result, those methods never read a value
     * left over from an earlier call.
     */
    static AgeScope_Smoking ageScope_smoking;
    static AgeScope_OverallCholesterol ageScope_OverallCholesterol;

    /**
     * getRiskrank returns this value. Each rank covers an inclusive score range whose bounds
     * depend on sex.
     */
    enum Riskrank {
        high, middle, low
    }

    enum BloodPressure_Scope {
        less_120, _120To129, _130To139, _140To159, more_160
    }

    /**
     * Ordered from the lowest to the highest band. caculateScore_GoodCholesterol gives fewer
     * points as the band rises, ending at -1 for more1Pt55.
     */
    enum GoodCholesterol {
        less_1Pt04, _1Pt04To1Pt29, _1Pt30To1Pt54, more1Pt55
    }

    enum OverallCholesterol {
        less_4Pt14, _4Pt15To5Pt19, _5Pt2To6Pt19, _6Pt2To7Pt2, _more7Pt21
    }

    enum AgeScope {
        _20To34, _35To39, _40To44, _45To49, _50To54, _55To59, _60To64, _65To69, _70To74, _75To79
    }

    /**
     * Merges pairs of consecutive AgeScope bands, so _45To49 falls into _40To49. This enum and
     * AgeScope_OverallCholesterol have identical constants but are separate types, one for each
     * scorer.
     */
    enum AgeScope_Smoking {
        _20To39, _40To49, _50To59, _60To69, _70To79
    }

    enum AgeScope_OverallCholesterol {
        _20To39, _40To49, _50To59, _60To69, _70To79
    }

    enum Smoking {
        yes, no
    }

    enum Treat {
        yes, no
    }

    public enum SEX {
        MALE, FEMALE
    }

    ;

    /**
     * high risk>=15/23
     * 12/20<=middle risk<=14/22
     */
    public static Riskrank getRiskrank() {
        // Stores the sum in the static totalScore field so it stays readable after the call.
        // getResult only returns its own local sum and never sets the field.
        totalScore = getResult();
        // Male cut-offs: 15 or more is high, 12 to 14 is middle, and anything lower, including
        // negative totals, is low. The initial inputs total 1, so they rank low.
        if (sex == SEX.MALE) {

            if (totalScore >= 15) {
                return Riskrank.high;
            } else {
                // Totals of 15 and above have already returned, so only the lower bound matters
                // here. A total of 14 gives middle and 11 gives low.
                if (totalScore >= 12 && totalScore <= 14) {
                    return Riskrank.middle;
                } else {
                    return Riskrank.low;
                }
            }

        } else {
            // Female cut-offs sit eight points higher: 23 or more is high and 20 to 22 is middle.
            // Take a female smoker in _75To79 with _more7Pt21, less_1Pt04 and treated more_160.
            // She scores 16+1+2+2+6=27, which ranks high.
            if (totalScore >= 23) {
                return Riskrank.high;
            } else {
                if (totalScore >= 20 && totalScore <= 22) {
                    return Riskrank.middle;
                } else {
                    return Riskrank.low;
                }
            }

        }
    }

    /**
     * caculate the total score of this person.
     */
    public static int getResult() {
        // Adds the sub-scores in order A to E. The smoking scorer runs before the cholesterol
        // scorer, but each derives its own age band, so the order does not change the sum. This
        // local shadows the static totalScore field.
        int totalScore = caculateScore_age() + caculateScore_IsSmoking()
                + caculateScore_overall_cholesterol() + caculateScore_GoodCholesterol() + caculateScore_bloodpressure();
        // The debug line calls every scorer a second time. That repeats their work and rewrites
        // the two age-band fields with the same values, so the logged parts match the sum above.
        Log.d("test", "caculateScore_age()---" + caculateScore_age() + "|caculateScore_IsSmoking---" + caculateScore_IsSmoking()
                + "|caculateScore_overall_cholesterol---" + caculateScore_overall_cholesterol() + "|caculateScore_GoodCholesterol---" +
                caculateScore_GoodCholesterol() + "|caculateScore_bloodpressure---" + caculateScore_bloodpressure());


        Log.d("test", "totalScore---" + totalScore);

        return totalScore;
    }

    /**
     * There is the score 'A';
     */
    private static int caculateScore_age() {
        // The score starts at 0, which is also the result for _40To44 because that case only
        // breaks. Younger bands score negative, down to -9 for men and -7 for women. Older bands
        // rise to 13 for men and 16 for women at _75To79.
        int scoreA = 0;
        //male
        if (sex == SEX.MALE) {
            switch (ageScope) {
                case _20To34:
                    scoreA = -9;
                    break;
                case _35To39:
                    scoreA = -4;
                    break;
                case _40To44:
                    break;
                case _45To49:
                    scoreA = 3;
                    break;
                case _50To54:
                    scoreA = 6;
                    break;
                case _55To59:
                    scoreA = 8;
                    break;
                case _60To64:
                    scoreA = 10;
                    break;
                case _65To69:
                    scoreA = 11;
                    break;
                case _70To74:
                    scoreA = 12;
                    break;
                case _75To79:
                    scoreA = 13;
                    break;
            }
        } else
            //female
            switch (ageScope) {
                case _20To34:
                    scoreA = -7;
                    break;
                case _35To39:
                    scoreA = -3;
                    break;
                case _40To44:
                    break;
                case _45To49:
                    scoreA = 3;
                    break;
                case _50To54:
                    scoreA = 6;
                    break;
                case _55To59:
                    scoreA = 8;
                    break;
                case _60To64:
                    scoreA = 10;
                    break;
                case _65To69:
                    scoreA = 12;
                    break;
                case _70To74:
                    scoreA = 14;
                    break;
                case _75To79:
                    scoreA = 16;
                    break;
            }


        return scoreA;
    }

    /**
     * There is the score 'B';
     */
    private static int caculateScore_IsSmoking() {
        // Non-smokers keep 0 at every age. Only smokers get points, and those points fall with
        // age.
        int scoreB = 0;

        // Maps the five-year band to a ten-year one; for example, _55To59 becomes _50To59. Pairs
        // of case labels fall through to one shared assignment.
        switch (ageScope) {

            case _20To34:
            case _35To39:
                ageScope_smoking = AgeScope_Smoking._20To39;
                break;
            case _40To44:
            case _45To49:
                ageScope_smoking = AgeScope_Smoking._40To49;
                break;
            case _50To54:
            case _55To59:
                ageScope_smoking = AgeScope_Smoking._50To59;
                break;
            case _60To64:
            case _65To69:
                ageScope_smoking = AgeScope_Smoking._60To69;
                break;
            case _70To74:
            case _75To79:
                ageScope_smoking = AgeScope_Smoking._70To79;
                break;
        }

        // A male smoker in _40To49 scores 5 and a female smoker scores 7. For men both _60To69 and
        // _70To79 give 1, while women fall to 2 and then 1.
        if (isSmoking == Smoking.yes) {

            //male
            if (sex == SEX.MALE)

                switch (ageScope_smoking) {
                    case _20To39:
                        scoreB = 8;
                        break;
                    case _40To49:
                        scoreB = 5;
                        break;
                    case _50To59:
                        scoreB = 3;
                        break;
                    case _60To69:
                        scoreB = 1;
                        break;
                    case _70To79:
                        scoreB = 1;
                        break;
                }
            //female
            else switch (ageScope_smoking) {
                case _20To39:
                    scoreB = 9;
                    break;
                case _40To49:
                    scoreB = 7;
                    break;
                case _50To59:
                    scoreB = 4;
                    break;
                case _60To69:
                    scoreB = 2;
                    break;
                case _70To79:
                    scoreB = 1;
                    break;
            }
        }

        return scoreB;
    }

    /**
     * There is the score 'C';
     */
    private static int caculateScore_overall_cholesterol() {
        // The score stays 0 for less_4Pt14 in both sexes. It also stays 0 for men in _70To79 at
        // _4Pt15To5Pt19 or _5Pt2To6Pt19, because those cases only break.
        int scoreC = 0;
        // Uses the same ten-year grouping as the smoking scorer but writes its own field; for
        // example, _65To69 becomes _60To69.
        switch (ageScope) {

            case _20To34:
            case _35To39:
                ageScope_OverallCholesterol = AgeScope_OverallCholesterol._20To39;
                break;
            case _40To44:
            case _45To49:
                ageScope_OverallCholesterol = AgeScope_OverallCholesterol._40To49;
                break;
            case _50To54:
            case _55To59:
                ageScope_OverallCholesterol = AgeScope_OverallCholesterol._50To59;
                break;
            case _60To64:
            case _65To69:
                ageScope_OverallCholesterol = AgeScope_OverallCholesterol._60To69;
                break;
            case _70To74:
            case _75To79:
                ageScope_OverallCholesterol = AgeScope_OverallCholesterol._70To79;
                break;
        }

        // Points rise with the cholesterol band and fall with age. A man in _45To49 with
        // _5Pt2To6Pt19 lands in _40To49 and scores 5. The same band at _20To39 scores 7.
        if (sex == SEX.MALE) {
            switch (overall_cholesterol) {
                case less_4Pt14:
                    break;
                case _4Pt15To5Pt19:
                    switch (ageScope_OverallCholesterol) {

                        case _20To39:
                            scoreC = 4;
                            break;
                        case _40To49:
                            scoreC = 3;
                            break;
                        case _50To59:
                            scoreC = 2;
                            break;
                        case _60To69:
                            scoreC = 1;
                            break;
                        case _70To79:
                            break;
                    }
                    break;
                case _5Pt2To6Pt19:
                    switch (ageScope_OverallCholesterol) {

                        case _20To39:
                            scoreC = 7;
                            break;
                        case _40To49:
                            scoreC = 5;
                            break;
                        case _50To59:
                            scoreC = 3;
                            break;
                        case _60To69:
                            scoreC = 1;
                            break;
                        case _70To79:
                            break;
                    }
                    break;
                case _6Pt2To7Pt2:
                    switch (ageScope_OverallCholesterol) {
                        case _20To39:
                            scoreC = 9;
                            break;
                        case _40To49:
                            scoreC = 6;
                            break;
                        case _50To59:
                            scoreC = 4;
                            break;
                        case _60To69:
                            scoreC = 2;
                            break;
                        case _70To79:
                            scoreC = 1;
                            break;
                    }
                    break;
                case _more7Pt21:
                    switch (ageScope_OverallCholesterol) {

                        case _20To39:
                            scoreC = 11;
                            break;
                        case _40To49:
                            scoreC = 8;

                            break;
                        case _50To59:
                            scoreC = 5;
                            break;
                        case _60To69:
                            scoreC = 3;
                            break;
                        case _70To79:
                            scoreC = 1;
                            break;
                    }
                    break;
            }

        } else
        //female
        {
            // The female table gives at least 1 point in _70To79 for every band above less_4Pt14.
            // At each band above less_4Pt14, women score the same as or more than men, peaking at
            // 13 for _more7Pt21 at _20To39.
            switch (overall_cholesterol) {
                case less_4Pt14:
                    break;
                case _4Pt15To5Pt19:
                    switch (ageScope_OverallCholesterol) {

                        case _20To39:
                            scoreC = 4;
                            break;
                        case _40To49:
                            scoreC = 3;
                            break;
                        case _50To59:
                            scoreC = 2;
                            break;
                        case _60To69:
                            scoreC = 1;
                            break;
                        case _70To79:
                            scoreC = 1;
                            break;
                    }
                    break;
                case _5Pt2To6Pt19:
                    switch (ageScope_OverallCholesterol) {
                        case _20To39:
                            scoreC = 8;
                            break;
                        case _40To49:
                            scoreC = 6;
                            break;
                        case _50To59:
                            scoreC = 4;
                            break;
                        case _60To69:
                            scoreC = 2;
                            break;
                        case _70To79:
                            scoreC = 1;
                            break;
                    }
                    break;
                case _6Pt2To7Pt2:
                    switch (ageScope_OverallCholesterol) {

                        case _20To39:
                            scoreC = 11;
                            break;
                        case _40To49:
                            scoreC = 8;
                            break;
                        case _50To59:
                            scoreC = 5;
                            break;
                        case _60To69:
                            scoreC = 3;
                            break;
                        case _70To79:
                            scoreC = 2;
                            break;
                    }
                    break;
                case _more7Pt21:
                    switch (ageScope_OverallCholesterol) {

                        case _20To39:
                            scoreC = 13;
                            break;
                        case _40To49:
                            scoreC = 10;
                            break;
                        case _50To59:
                            scoreC = 7;
                            break;
                        case _60To69:
                            scoreC = 4;
                            break;
                        case _70To79:
                            scoreC = 2;
                            break;
                    }
                    break;
            }

        }
        return scoreC;
    }

    /**
     * There is the score 'D';
     */
    public static int caculateScore_GoodCholesterol() {
        // Starts at -1 so the top band more1Pt55, whose case only breaks, keeps -1. The other
        // bands set 2, 1 or 0. Men and women get the same values, so the sex test never changes
        // the result.
        int scoreD = -1;

        //male
        if (sex == SEX.MALE) {
            switch (good_cholesterol) {
                case less_1Pt04:
                    scoreD = 2;
                    break;
                case _1Pt04To1Pt29:
                    scoreD = 1;
                    break;
                case _1Pt30To1Pt54:
                    scoreD = 0;
                    break;
                case more1Pt55:
                    break;
            }
        } else
            //female
            switch (good_cholesterol) {
                case less_1Pt04:
                    scoreD = 2;
                    break;
                case _1Pt04To1Pt29:
                    scoreD = 1;
                    break;
                case _1Pt30To1Pt54:
                    scoreD = 0;
                    break;
                case more1Pt55:
                    break;
            }


        return scoreD;
    }

    /**
     * There is the score 'E';
     */
    public static int caculateScore_bloodpressure() {
        // Starts at 0, which is kept for less_120 in every branch and for untreated men at
        // _120To129.
        int scoreE = 0;
        //male
        if (sex == SEX.MALE) {
            // Treated pressure always scores at least as much as untreated pressure in the same
            // band. For men, _130To139 and _140To159 give equal points: 2 when treated and 1 when
            // untreated.
            if (isTreat == Treat.yes)
                switch (bloodpressure_scope) {
                    case less_120:
                        break;
                    case _120To129:
                        scoreE = 1;
                        break;
                    case _130To139:
                        scoreE = 2;
                        break;
                    case _140To159:
                        scoreE = 2;
                        break;
                    case more_160:
                        scoreE = 3;
                        break;
                }
            else
                //no
                switch (bloodpressure_scope) {
                    case less_120:
                        break;
                    case _120To129:
                        break;
                    case _130To139:
                        scoreE = 1;
                        break;
                    case _140To159:
                        scoreE = 1;
                        break;
                    case more_160:
                        scoreE = 2;
                        break;
                }

        } else
            //female
            if (isTreat == Treat.yes)
                switch (bloodpressure_scope) {
                    // Treated women get 3 to 6 points, one more for each band above less_120.
                    // Untreated women get 1 to 4 points in the same steps. At every band above
                    // less_120, women score at least as much as men.
                    case less_120:
                        break;
                    case _120To129:
                        scoreE = 3;
                        break;
                    case _130To139:
                        scoreE = 4;

                        break;
                    case _140To159:
                        scoreE = 5;

                        break;
                    case more_160:
                        scoreE = 6;

                        break;
                }
            else
                switch (bloodpressure_scope) {
                    case less_120:
                        break;
                    case _120To129:
                        scoreE = 1;
                        break;
                    case _130To139:
                        scoreE = 2;
                        break;
                    case _140To159:
                        scoreE = 3;
                        break;
                    case more_160:
                        scoreE = 4;
                        break;
                }

        return scoreE;
    }

    /**
     * enumeration to int.
     */
    public static int enumToInt_age() {
        // Returns the lower bound of the age band, so _75To79 gives 75. The initial 0 is never
        // returned, because every AgeScope constant has a case.
        int age = 0;
        switch (ageScope) {
            case _20To34:
                age = 20;
                break;
            case _35To39:
                age = 35;
                break;
            case _40To44:
                age = 40;
                break;
            case _45To49:
                age = 45;
                break;
            case _50To54:
                age = 50;
                break;
            case _55To59:
                age = 55;
                break;
            case _60To64:
                age = 60;
                break;
            case _65To69:
                age = 65;
                break;
            case _70To74:
                age = 70;
                break;
            case _75To79:
                age = 75;
                break;
        }


        return age;
    }

    public static int enumToInt_sex() {
        // Encodes MALE as 1 and FEMALE as 2. The initial 0 is never returned, because both
        // constants have a case.
        int sexType = 0;
        switch (sex) {
            case MALE:
                sexType = 1;
                break;
            case FEMALE:
                sexType = 2;
                break;
        }
        return sexType;
    }


}
