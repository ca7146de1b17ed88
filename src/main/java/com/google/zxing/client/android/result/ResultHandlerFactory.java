/*
 * Classifies a decoded code by handing it to ResultParser.parseResult, whose returned ParsedResult
 * subtype tells what kind of content the code held; the class keeps no state of its own.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/** Reads what a decoded code holds (text, web address, product number, ...). */
public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}

	public static ParsedResult makeResultHandler(Activity activity, Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
}
