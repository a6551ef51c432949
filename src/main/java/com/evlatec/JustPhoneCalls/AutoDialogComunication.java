package com.evlatec.JustPhoneCalls;

import java.util.Date;

/* Interfaz para comunicar el DialogFragment con las Activity
 * que lo llaman
 */
public interface AutoDialogComunication {
	
	/**
	 * tipo follows the dialog's fechaMod: 0 for start, 1 for end.
	 */
	public void setFecha(Date f, int tipo);

}
