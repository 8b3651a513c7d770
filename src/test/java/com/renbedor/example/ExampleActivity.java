/*
 * A small activity that starts the Renbedor SDK in onCreate, passing itself as both the init
 * callback and the store-error callback, and forwards its lifecycle events and back presses to
 * Renbedor. The callbacks only record text in volatile fields, so a test polling those fields sees
 * what another thread wrote.
 */
package com.renbedor.example;

import android.app.Activity;
import android.os.Bundle;

import com.renbedor.RenbedorManager.LiManager;

import renbedor.LiCore.LiCallbackInitialize;
import renbedor.LiCore.LiErrorHandler;
import renbedor.LiCore.Renbedor;
import renbedor.kit.IAP.Callbacks.LiCallbackIAPInitialize;

/**
 * The example app: starts the Renbedor SDK and tells it of its lifecycle
 */
public class ExampleActivity extends Activity implements LiCallbackInitialize, LiCallbackIAPInitialize {

	public volatile String result;
	public volatile String storeError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiManager.initialize(this, this);
	}

	@Override
	public void onCompleteInitialize() {
		result = "onCompleteInitialize";
	}

	@Override
	public void onFailure(LiErrorHandler error) {
		// For example, a first start that cannot reach the back end gives "onFailure
		// COMMUNICATION_ERROR: " followed by the SDK's message.
		result = "onFailure " + error.getErrorType() + ": " + error.getMessage();
	}

	@Override
	public void errorReceiver(String message, LiErrorHandler error) {
		storeError = message;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Renbedor.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Renbedor.onResume(this);
	}

	@Override
	protected void onPause() {
		Renbedor.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		Renbedor.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Renbedor.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A true result means Renbedor handled the press, so the default back action is skipped.
		if (!Renbedor.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
