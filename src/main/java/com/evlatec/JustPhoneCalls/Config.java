package com.evlatec.JustPhoneCalls;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable settings stored through FileManager; changing fields may prevent reading data saved
 * before.
 */
public class Config implements Serializable {
	
	private int blockStatus;
	//Flag para indicar si mostrar el fondo aplicado
	private int mostrarFondo;
	//Variable numero indicando que fondo se debe aplicar
	private int fondoNumero;
	//Variable para mantener en estado activo o desactivado
	private boolean activado;
	
	//Hora de inicio de activacion Automatica
	private Date horaIni;
	//Hora de fin de activacion automatica
	private Date horaFin;
	//Activacion automatica dentro de ese tiempo
	private boolean activacionAutomatica;
	
	public Config(){
		blockStatus=0;
		mostrarFondo=1;
		fondoNumero=0;
		activado=false;
		// Both times default to now, so they are equal until edited; the dialog then moves the end
		// by one minute.
		horaIni=new Date();
		horaFin=new Date();
		activacionAutomatica=false;
	}

	public int getBlockStatus() {
		return blockStatus;
	}

	public void setBlockStatus(int blockStatus) {
		this.blockStatus = blockStatus;
	}

	public int getMostrarFondo() {
		return mostrarFondo;
	}

	public void setMostrarFondo(int mostrarFondo) {
		this.mostrarFondo = mostrarFondo;
	}

	public int getFondoNumero() {
		return fondoNumero;
	}

	public void setFondoNumero(int fondoNumero) {
		this.fondoNumero = fondoNumero;
	}

	public boolean isActivado() {
		return activado;
	}

	public void setActivado(boolean activado) {
		this.activado = activado;
	}

	public Date getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(Date horaFin) {
		this.horaFin = horaFin;
	}

	public Date getHoraIni() {
		return horaIni;
	}

	public void setHoraIni(Date horaIni) {
		this.horaIni = horaIni;
	}

	public boolean isActivacionAutomatica() {
		return activacionAutomatica;
	}

	public void setActivacionAutomatica(boolean activacionAutomatica) {
		this.activacionAutomatica = activacionAutomatica;
	}
	
	

}
