package com.welmedor.custom;

/**
 * A money amount in Ukrainian words for printed documents, e.g. "Сто двадцять три гривні 45 копійок".
 * unitForms[0] are the forms of the currency unit and unitForms[1] of its hundredth part, each as
 * {one, two to four, five and more}; a form ending in "а" or "я" is taken as feminine.
 */
public class AmountToWords {
	private static final String[] ONES_M = {"", "один", "два", "три", "чотири", "п'ять", "шість", "сім", "вісім", "дев'ять"};
	private static final String[] ONES_F = {"", "одна", "дві", "три", "чотири", "п'ять", "шість", "сім", "вісім", "дев'ять"};
	private static final String[] TEENS = {"десять", "одинадцять", "дванадцять", "тринадцять", "чотирнадцять", "п'ятнадцять",
			"шістнадцять", "сімнадцять", "вісімнадцять", "дев'ятнадцять"};
	private static final String[] TENS = {"", "", "двадцять", "тридцять", "сорок", "п'ятдесят", "шістдесят", "сімдесят",
			"вісімдесят", "дев'яносто"};
	private static final String[] HUNDREDS = {"", "сто", "двісті", "триста", "чотириста", "п'ятсот", "шістсот", "сімсот",
			"вісімсот", "дев'ятсот"};
	private static final String[][] GROUPS = {{"тисяча", "тисячі", "тисяч"}, {"мільйон", "мільйони", "мільйонів"},
			{"мільярд", "мільярди", "мільярдів"}};

	public String toWords(double sum, String[][] unitForms) {
		long total = Math.round(Math.abs(sum) * 100);
		long whole = total / 100;
		int cents = (int) (total % 100);
		StringBuilder sb = new StringBuilder();
		if (whole == 0) {
			sb.append("нуль ");
		} else {
			long[] parts = {whole % 1000, (whole / 1000) % 1000, (whole / 1000000) % 1000, (whole / 1000000000L) % 1000};
			for (int g = 3; g >= 1; g--) {
				if (parts[g] > 0) {
					sb.append(triple((int) parts[g], g == 1)).append(' ').append(GROUPS[g - 1][form((int) parts[g])]).append(' ');
				}
			}
			if (parts[0] > 0)
				sb.append(triple((int) parts[0], feminine(unitForms[0]))).append(' ');
		}
		sb.append(unitForms[0][form((int) (whole % 1000))]);
		sb.append(' ').append(cents < 10 ? "0" + cents : Integer.toString(cents)).append(' ').append(unitForms[1][form(cents)]);
		String s = (sum < 0 ? "мінус " : "") + sb.toString().replaceAll(" +", " ").trim();
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	private static boolean feminine(String[] forms) {
		return forms[0].endsWith("а") || forms[0].endsWith("я");
	}

	/** 0 for 1 (21, 31 ...), 1 for 2-4 (22-24 ...), 2 for the rest and 11-14. */
	private static int form(int n) {
		int n100 = n % 100;
		int n10 = n % 10;
		if (n100 >= 11 && n100 <= 14)
			return 2;
		if (n10 == 1)
			return 0;
		if (n10 >= 2 && n10 <= 4)
			return 1;
		return 2;
	}

	private static String triple(int n, boolean female) {
		StringBuilder sb = new StringBuilder(HUNDREDS[n / 100]);
		int rest = n % 100;
		if (rest >= 10 && rest < 20) {
			sb.append(' ').append(TEENS[rest - 10]);
		} else {
			sb.append(' ').append(TENS[rest / 10]);
			sb.append(' ').append(female ? ONES_F[rest % 10] : ONES_M[rest % 10]);
		}
		return sb.toString().replaceAll(" +", " ").trim();
	}
}
