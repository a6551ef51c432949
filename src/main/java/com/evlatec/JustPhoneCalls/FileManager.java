/*
 * Stores the app's settings as private files in internal storage and reads them back. A Config
 * object is kept with Java serialization, a single string is kept as plain text, and lists of
 * contacts and phone numbers are written one entry per line, each wrapped in angle brackets. Every
 * writer deletes or truncates its file and rewrites it in full. Readers return an empty string or
 * empty list when the file is missing, and getConfig creates a default. I/O errors are printed and
 * swallowed, so callers get the cached Config or whatever had been collected so far.
 */
package com.evlatec.JustPhoneCalls;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

	/**
	 * Plain-text file read by getContent and written by setContent.
	 */
	private String fileName = "confJPC.dat";
	/**
	 * Numbers of contacts whose estado is 1, written by setBlockNumbers and read by
	 * getBlockNumbers.
	 */
	private String fileNameNumeros = "confNumJPC.dat";
	/**
	 * Serialized Config shared by getConfig, setConfig and overwrite.
	 */
	private String fileNameConf = "configB.dat";
	/**
	 * Numbers of every contact, written by setAllContactsNumbers and read by
	 * getAllContactsNumbers.
	 */
	private String fileNameAllContacts = "allContacts.dat";
	
	
	private Context cont = null;
	/**
	 * Cached Config; it starts as a fresh instance so getConfig still has something to return, or
	 * to write as the default, when no file has been read.
	 */
	private Config config = null;
	
	public FileManager(Context context){
		this.cont = context;
		this.config = new Config();
	}
	
	/**
	 * Deserializes the stored Config, replacing a null result with a new one. If reading throws,
	 * it returns the previously cached value. If the file does not exist, it writes the cached
	 * Config with block status 0 and returns it, so the first call always creates the file.
	 */
	public Config getConfig() {
		File outFile = cont.getFileStreamPath(fileNameConf);
		FileOutputStream fileOut = null;
		ObjectOutputStream objOut = null;
		FileInputStream fileIn = null;
		ObjectInputStream objIn = null;
		if(outFile.exists()){
			//Recuperar el objeto
			try {
				
				fileIn = cont.openFileInput(fileNameConf);
				objIn = new ObjectInputStream(fileIn);
				config = (Config) objIn.readObject();
				if(config==null){
					config = new Config();
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {

				try {
					if (fileIn != null) {
						fileIn.close();
					}
					if (objIn != null) {
						objIn.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else {
			//No exite el archivo creo una defecto y la escribo
			try {
				fileOut = cont.openFileOutput(fileNameConf , Context.MODE_PRIVATE);
			
				objOut = new ObjectOutputStream(fileOut);
				objOut.reset();
				// Block status 0 is the value tengoQueSonar treats as letting every call ring.
				config.setBlockStatus(0);
				objOut.writeObject(config);
				objOut.flush();
				objOut.close();
				fileOut.close();
			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return config;
	}
	
	/**
	 * Replaces the stored Config. The cache is updated only after the write and both closes
	 * succeed, so after an IOException the earlier cached Config is kept.
	 */
	public void setConfig(Config config) {
		FileOutputStream fileOut = null;
		ObjectOutputStream objOut = null;		
					//Instancio el archivo
					try {
						fileOut = cont.openFileOutput(fileNameConf , Context.MODE_PRIVATE);
						objOut = new ObjectOutputStream(fileOut);						
						objOut.reset();
						objOut.writeObject(config);
						objOut.flush();
						objOut.close();
						fileOut.close();
						this.config = config;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	}
	
	/**
	 * Same write as setConfig, but the existing file is deleted first. If the write then fails, no
	 * file remains and the next getConfig recreates a default.
	 */
	public void overwrite(Config config) {
		File outFile = cont.getFileStreamPath(fileNameConf);
		if(outFile.exists())
			outFile.delete();
		FileOutputStream fileOut = null;
		ObjectOutputStream objOut = null;
				try {
					fileOut = cont.openFileOutput(fileNameConf , Context.MODE_PRIVATE);
					objOut = new ObjectOutputStream(fileOut);						
					objOut.reset();
					objOut.writeObject(config);
					objOut.flush();
					objOut.close();
					fileOut.close();
					this.config = config;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	
	/**
	 * Returns the file's lines joined with no separator and trimmed, or "" when the file is
	 * missing or reading fails.
	 */
	public String getContent(){
		String original="";
		File outFile = cont.getFileStreamPath(fileName);
		FileInputStream in = null;
        BufferedReader reader = null;
		if(outFile.exists()){
			try {
				in = new FileInputStream(outFile);
		        reader = new BufferedReader(new InputStreamReader(in));
		        String cadena = "";
		        String linea = null;
		        while ((linea = reader.readLine()) != null) {
		        	cadena = cadena + linea + "\n";
		        }
		        reader.close();
		        original="";
		        // Splitting on line breaks and concatenating removes the "\n" added above, so
		        // "ON\nX" becomes "ONX".
		        String[] arr = cadena.split("\\r?\\n");
				for (int i = 0; i < arr.length; i++) {
					original = original + arr[i];					
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		}
		
		return original.trim();
	}
	
    /**
     * Deletes and recreates the file, then appends to the new empty file, so afterwards it holds
     * exactly contenido.
     */
    public void setContent(String contenido){
    	
    	File outFile = cont.getFileStreamPath(fileName);
    	//Si existe lo borro
    	if(outFile.exists()){
    		outFile.delete();
    	}
    	//Instancio el archivo
    	try {
    		BufferedWriter bu = null;
			outFile.createNewFile();
			bu = new BufferedWriter(new FileWriter(outFile, true));
    		bu.append(contenido);
    		bu.flush();
    		bu.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    
    
    /**
     * Writes the toString of each contact whose estado is 1, one per line, into contactosblk.dat;
     * contacts with any other estado are left out.
     */
    public void setBlockContacts(List<Contacto> list){
    	
    	File outFile = cont.getFileStreamPath("contactosblk.dat");
    	//Si existe lo borro
    	if(outFile.exists()){
    		outFile.delete();
    	}
    	//Instancio el archivo
    	try {
    		BufferedWriter bu = null;
			outFile.createNewFile();
			bu = new BufferedWriter(new FileWriter(outFile, true));
			for(int i=0; i<list.size(); i++){
				if(list.get(i).getEstado()==1){
					bu.append(list.get(i).toString());
					bu.newLine();
					bu.flush();
				}
			}
    		bu.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Reads contactosblk.dat back as contacts built from each line's text with estado 1. A missing
     * file gives an empty list.
     */
    public List<Contacto> getBlockContacts(){
		List<Contacto> list = new ArrayList<Contacto>();
		File outFile = cont.getFileStreamPath("contactosblk.dat");
		FileInputStream in = null;
        BufferedReader reader = null;
		if(outFile.exists()){
			try {
				in = new FileInputStream(outFile);
		        reader = new BufferedReader(new InputStreamReader(in));
		        String cadena = "";
		        String linea = null;
		        while ((linea = reader.readLine()) != null) {
		        	cadena = cadena + linea + "\n";
		        }
		        reader.close();
		        
		        String[] arr = cadena.split("\\r?\\n");
				for (int i = 0; i < arr.length; i++) {	
					// Splitting "<Ana>" on < or > gives ["", "Ana"]; the first non-blank piece is
					// used and blank lines add nothing.
					String[] arr2 = arr[i].split("<|>");
					for(int j=0; j < arr2.length; j++){
						if(!arr2[j].trim().equals("")){
							list.add(new Contacto( arr2[j].trim(), 1));
							break;
						}
					}
					
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		}
		
		return list;
	}
    
    /**
     * For each contact with estado 1, normalizes each non-null phone, writes it back into the
     * contact's own list and writes it as a "<number>" line. For example, "+34 600-123-456" loses
     * its hyphens and spaces to become "+34600123456", then keeps its last 8 characters,
     * "00123456".
     */
    public void setBlockNumbers(List<Contacto> list){
    	
    	File outFile = cont.getFileStreamPath(fileNameNumeros);
    	//Si existe lo borro
    	if(outFile.exists()){
    		outFile.delete();
    	}
    	//Instancio el archivo
    	try {
    		BufferedWriter bu = null;
			outFile.createNewFile();
			bu = new BufferedWriter(new FileWriter(outFile, true));
			for(int i=0; i<list.size(); i++){
				if(list.get(i).getEstado()==1){
					for(int j = 0; j<list.get(i).getTelefonos().size(); j++){
						
						String telefono = list.get(i).getTelefonos().get(j);
						if(telefono != null){
							telefono = telefono.replaceAll("\\-", "");
							telefono = telefono.replaceAll("\\s", "");
							// Remove then add at the same index replaces the entry while keeping
							// list order and size, so j still points at the updated number.
							list.get(i).getTelefonos().remove(j);
							list.get(i).getTelefonos().add(j , telefono);
							// Only the last 8 characters are kept, matching how tengoQueSonar
							// trims the incoming number before looking it up.
							if(list.get(i).getTelefonos().get(j).length()>8){
								telefono = list.get(i).getTelefonos().get(j);
								list.get(i).getTelefonos().remove(j);
								list.get(i).getTelefonos().add(j , telefono.substring((telefono.length() - 8)));
							}
							
							// The angle brackets are the delimiters the readers split on.
							bu.append("<" + list.get(i).getTelefonos().get(j).trim() + ">");
							bu.newLine();
							bu.flush();
						}
					}
				}
			}
    		bu.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Parses the "<number>" lines into plain strings by the same first-non-blank-piece rule as
     * getBlockContacts. A missing file gives an empty list, so no incoming number will match.
     */
    public List<String> getBlockNumbers(){
		List<String> list = new ArrayList<String>();
		File outFile = cont.getFileStreamPath(fileNameNumeros);
		FileInputStream in = null;
        BufferedReader reader = null;
		if(outFile.exists()){
			try {
				in = new FileInputStream(outFile);
		        reader = new BufferedReader(new InputStreamReader(in));
		        String cadena = "";
		        String linea = null;
		        while ((linea = reader.readLine()) != null) {
		        	cadena = cadena + linea + "\n";
		        }
		        reader.close();
		        
		        String[] arr = cadena.split("\\r?\\n");
				for (int i = 0; i < arr.length; i++) {	
					String[] arr2 = arr[i].split("<|>");
					for(int j=0; j < arr2.length; j++){
						if(!arr2[j].trim().equals("")){
							list.add(arr2[j].trim());
							break;
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		}
		
		return list;
	}
    
    /**
     * Same normalization and write-back as setBlockNumbers, but for every contact regardless of
     * estado.
     */
    public void setAllContactsNumbers(List<Contacto> list){
    	
    	File outFile = cont.getFileStreamPath(fileNameAllContacts);
    	//Si existe lo borro
    	if(outFile.exists()){
    		outFile.delete();
    	}
    	//Instancio el archivo
    	try {
    		BufferedWriter bu = null;
			outFile.createNewFile();
			bu = new BufferedWriter(new FileWriter(outFile, true));
			for(int i=0; i<list.size(); i++){
				for(int j = 0; j<list.get(i).getTelefonos().size(); j++){
					
					String telefono = list.get(i).getTelefonos().get(j);
					if(telefono != null){
						telefono = telefono.replaceAll("\\-", "");
						telefono = telefono.replaceAll("\\s", "");
						if(telefono.length()>8)
							telefono = telefono.substring((telefono.length() - 8));
						
						list.get(i).getTelefonos().remove(j);
						list.get(i).getTelefonos().add(j , telefono);
						
						bu.append("<" + list.get(i).getTelefonos().get(j).trim() + ">");
						bu.newLine();
						bu.flush();
					}
				}
			}
    		bu.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Reads allContacts.dat with the same parsing as getBlockNumbers.
     */
    public List<String> getAllContactsNumbers(){
		List<String> list = new ArrayList<String>();
		File outFile = cont.getFileStreamPath(fileNameAllContacts);
		FileInputStream in = null;
        BufferedReader reader = null;
		if(outFile.exists()){
			try {
				in = new FileInputStream(outFile);
		        reader = new BufferedReader(new InputStreamReader(in));
		        String cadena = "";
		        String linea = null;
		        while ((linea = reader.readLine()) != null) {
		        	cadena = cadena + linea + "\n";
		        }
		        reader.close();
		        
		        String[] arr = cadena.split("\\r?\\n");
				for (int i = 0; i < arr.length; i++) {	
					String[] arr2 = arr[i].split("<|>");
					for(int j=0; j < arr2.length; j++){
						if(!arr2[j].trim().equals("")){
							list.add(arr2[j].trim());
							break;
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		}
		
		return list;
	}
    
    
}
