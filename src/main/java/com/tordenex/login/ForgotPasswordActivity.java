/*
 * Hosts the password recovery screen and hands its form to ForgotPasswordView. onCreate builds the
 * view, sets its layout and runs VersionGuard. It then calls initServices, readIntent and
 * registerServices in that order. initViews must find the fields before readIntent's
 * setRecoveryMode refreshes them, and services must be set before registerServices uses it.
 * presenter is assigned only in attachMediator, and registerServices calls presenter.setActivity
 * right after sending INITIALIZE_LOGIN, so presenter must be set by then.
 */
package com.tordenex.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.taldatra.ui.VersionGuard;
import com.tordenex.datascheme.mediator.DataSchemeMediator;
import com.tordenex.login.mediator.LoginMediator;
import com.tordenex.login.view.LoginView;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.MediatorHost;
import com.tordenex.main.facade.AppFacade;

public class ForgotPasswordActivity extends BaseActivity implements MediatorHost
{
	private ForgotPasswordView	view;
	private AppFacade			services;
	private LoginView			presenter;
	private String			recoveryCode	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = new ForgotPasswordView(this);
		setContentView(view.getLayoutId());
		VersionGuard.check(this);
		initServices();
		readIntent();
		registerServices();
	}
	
	private void registerServices()
	{
		// Registers LoginMediator only when no INITIALIZE_LOGIN command exists yet, so an existing
		// registration is kept.
		if (!services.hasCommand("INITIALIZE_LOGIN"))
		{
			services.registerCommand("INITIALIZE_LOGIN", new LoginMediator());
		}
		services.sendNotification("INITIALIZE_LOGIN", this);
		presenter.setActivity(this);
	}
	
	private void readIntent()
	{
		Intent intent = getIntent();
		// A missing extra counts as false, which is the request-link mode. recoveryCode stays null
		// outside recovery mode, and getRecoveryCode hands it to the form on submit.
		boolean recoveryMode = intent.getBooleanExtra("resetPassword", false);
		view.setRecoveryMode(recoveryMode);
		if (recoveryMode)
		{
			recoveryCode = intent.getStringExtra("recoveryCode");
		}
	}
	
	@Override
	public void attachMediator(org.a.a.a.b.d view)
	{
		presenter = (LoginView) view;
	}
	
	/**
	 * Closes the registered DataSchemeMediator, if any.
	 */
	public void notifyDataSchemeBack()
	{
		DataSchemeMediator mediator = (DataSchemeMediator) services.retrieveMediator("DataSchemeMediator");
		if (mediator != null)
		{
			mediator.close();
		}
	}
	
	public void initServices()
	{
		services = AppFacade.getInstance();
		view.initViews();
	}
	
	String getRecoveryCode()
	{
		return recoveryCode;
	}
	
	public void showScreen()
	{
		view.refresh();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		notifyDataSchemeBack();
	}
}
