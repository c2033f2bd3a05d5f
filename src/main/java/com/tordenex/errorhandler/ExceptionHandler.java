/*
 * Maps the integer carried by a notification to a follow-up call on the facade. Codes -1 and 3 go
 * to l(), and -1 also shows the token-expired toast. Login-service codes, general codes, reset
 * failure and recovery failure each go to facade.a() with their own name and the code, and any
 * other code does nothing.
 */
package com.tordenex.errorhandler;

import com.tordenex.main.mediator.ApplicationMediator;

import org.a.a.a.b.e;

public class ExceptionHandler extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2
{
	org.a.a.a.c.b.a_2 facade;
	
	private void handleErrorCode(int errorCode) {
		switch(errorCode) {
			case -1 : {
				facade.l("USER_LOGGED_OUT_ACCESS_TOKEN_EXPIRED");
				ApplicationMediator applicationMediator = (ApplicationMediator)facade.j("ApplicationMediator");
				applicationMediator.showTokenExpiredToast();
			} break;
			case 3:facade.l("CLEAR_LIBRARY_CONTENT");break;
			case 0 :
			case 1 : 
			case 2 : 
			case 51: facade.a("LOGIN_SERVICE_ERROR", errorCode);break;
                
			case 19: 
			case 20: 
			case 21: 
			case 32: 
			case 33: 
			case 34: 
			case 39: 
			case 40: facade.a("HANDLE_ERROR_CODES", errorCode); break;
			
			case 35: 
			case 36: facade.a("LOGIN_SERVICE_ERROR", errorCode); break;
			
			case 31: facade.a("SHOW_RESET_PASSWORD_FAILED_MESSAGE", errorCode); break;
			case 23:
			case 29:
			case 30: facade.a("SHOW_PASSWORD_RECOVERY_FAILED_MESSAGE", errorCode); break;
		}	
	}
	
	@Override
	public void a(final String key) {
		e_3 = key;
	}

	@Override
	public void a(final e notification) {
		// The facade field must be set before handleErrorCode runs, because that method reads it.
		facade = S();
		handleErrorCode((Integer)notification.b());
	}
}
