package com.evlatec.JustPhoneCalls;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Main activity de JustPhoneCalls
 */
public class JustPhoneCallsActivity extends FragmentActivity implements AutoDialogComunication{
	
	public final int colorBotAct = R.drawable.botonprincdesac;
	public final int colorBotDesact = R.drawable.botonprincact;
	public final int colorDesact = R.color.gris2;
	private List<Contacto> contactos;
	private ArrayAdapter<Contacto> adapter;	//Para cargar la lista de contactos
	private CargaTelefonosTask cargador = null;
	public static final int PERMISSION_READ_CONTACTS = 237;
	public static final int PERMISSION_TELEFONO = 55;
	private boolean inicializado = false;
	private ViewTreeObserver.OnGlobalLayoutListener ol = null;	//Listener para recibir evento cuando ya han calculado los tamaños y las vistas dinámicas
	public static final int ON_DO_NOT_DISTURB_CALLBACK_CODE = 77;
	
	//CÓDIGO PARA ALARMAS
	public static final String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
	public static final String ALARM_DISMISS_ACTION = "com.android.deskclock.ALARM_DISMISS";
	public static final String ALARM_SNOOZE_ACTION = "com.android.deskclock.ALARM_SNOOZE";
	public static final String ALARM_DONE_ACTION = "com.android.deskclock.ALARM_DONE";
	
	//Imagenes del icono en la barra de notificaciones
	public static final int imgactivado = R.drawable.gphone4v;
	public static final int imgdesactivado = R.drawable.gphone4r;
	
	//Hora fin y comienzo de los servicios automáticos
	private Date fechaIni = null, fechaFin = null;
	
	private AutoActivateDialog AutoDialog = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        contactos = new ArrayList<Contacto>();
        
        // The button's displayed text is the source of truth for the on/off state; the click
        // handler compares it against the string resource, so the label and the stored text must
        // stay the same resource.
        TextView boton = (TextView)findViewById(R.id.botonPrinc);

        boton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView boton = (TextView)findViewById(R.id.botonPrinc);
		        ImageView img = (ImageView) findViewById(R.id.fondoBotonPrinc);
		        int imgcod;
		        // Turning on saves the current volumes before muting, and turning off restores
		        // them; the stored file text decides the state shown on the next launch.
		        if(boton.getText().equals(getResources().getString(R.string.mainbotdesactivado))){
		        	//Cambiar el botón
					img.setBackgroundResource(R.drawable.botonprincdesac);
					boton.setText(R.string.mainbotactivado);
					//Pasar de máximo volumen a mínimo
					FileManager manager = new FileManager(getApplicationContext());
					manager.setContent(getResources().getString(R.string.mainbotactivado));
					MapaSoundManager.silenciarNotificasiones(getApplicationContext());
					imgcod = imgactivado;
				}else{
					img.setBackgroundResource(R.drawable.botonprincact);
					boton.setText(R.string.mainbotdesactivado);
					FileManager manager = new FileManager(getApplicationContext());
					manager.setContent(getResources().getString(R.string.mainbotdesactivado));
					MapaSoundManager.restaurarSonidos(getApplicationContext());
					imgcod = imgdesactivado;
				}
				
				// The widget icon is updated on every toggle so the home-screen widget matches the
				// button.
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		        OnOffWidget ownWidget = new OnOffWidget();
		        ownWidget.actualizarWidget(getApplicationContext(), appWidgetManager, imgcod);
			}
		});
        
        //Establecer el estado de la app - Fichero de texto en memoria para almacenar el estado (activada/desactivada)
        FileManager fManager = new FileManager(getApplicationContext());
        String texto = fManager.getContent();
		// An empty or blank state file is treated as off, so a first launch starts deactivated.
		if(texto.trim().equals(""))
			texto = getResources().getString(R.string.mainbotdesactivado);
		
		ImageView img = (ImageView) findViewById(R.id.fondoBotonPrinc);
    	if(texto.equals(getResources().getString(R.string.mainbotdesactivado))){
			img.setBackgroundResource(R.drawable.botonprincact);
			boton.setText(R.string.mainbotdesactivado);
		}
		else{
			img.setBackgroundResource(R.drawable.botonprincdesac);
			boton.setText(R.string.mainbotactivado);
		}
		
		//Cargar los contactos
        adapter = new FilterAdapter(getApplicationContext(), R.layout.filtermenuitem, contactos);
        
		ListView lista = (ListView)this.findViewById(R.id.listacont);
		lista.setAdapter(adapter);
		
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view, int position,
					long id) {
				// Guards against an index past the list.
				int c = contactos.size();
				if(c > position){
					CheckBox caja =(CheckBox) view.findViewById(R.id.checkBoxfilteritem);
					if(contactos.get(position).getEstado() == 1){
						contactos.get(position).setEstado(0);
						caja.setChecked(false);
					}
					else{
						contactos.get(position).setEstado(1);
						caja.setChecked(true);
					}
					Log.d("TAG", "filter item click ");
				}
			}
		});

        Config config = fManager.getConfig();
        fechaIni = config.getHoraIni();
        fechaFin = config.getHoraFin();
        
        //Establecer fondo de los botones de la parte superior de esta Activity para indicar de que color estarán en ella
        Button btnonly = (Button)findViewById(R.id.btnonlythese);
        Button btnall = (Button)findViewById(R.id.btnallexcept);
        // Block status 0 means nothing is blocked, 1 means only the checked contacts are blocked,
        // and any other value means all except the checked ones.
        if(config.getBlockStatus()==0){
        	btnonly.setBackgroundResource(R.color.gris2);
        	btnall.setBackgroundResource(R.color.gris2);
        }else if(config.getBlockStatus()==1){	//Sólo bloqueo este
        	btnonly.setBackgroundResource(R.color.verde);
        	btnall.setBackgroundResource(R.color.gris2);
        }else{	//Bloqueo todos menos este
        	btnonly.setBackgroundResource(R.color.gris2);
        	btnall.setBackgroundResource(R.color.verde);
        }
        
        //Mostrar el fondo de la aplicación si el usuario así lo desea
        if(config.getMostrarFondo() == 1){
        	ImageView fondo = (ImageView) findViewById(R.id.fondoapp);
        	fondo.setVisibility(View.VISIBLE);
        	if(config.getFondoNumero()==1)
        		fondo.setImageResource(R.drawable.diablo3n);
        }
        
        //Añadir acciones a los 2 botones de superior de bloqueo de números		
		btnonly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Obtengo el estado que tenía el botón anterior a su pulsación
				FileManager fm = new FileManager(getApplicationContext());
				Config c = fm.getConfig();
				int estadoBoton = c.getBlockStatus();
				//Cambio el color de fondo del botón para indicar que se va a bloquear sólo los numeros marcados
				Button botonAcomp = (Button)findViewById(R.id.btnallexcept);
				// Pressing an inactive button selects mode 1; pressing it again returns to 0 and
				// unchecks every contact, so the list is never left marked while nothing is
				// blocked.
				if(estadoBoton==0 || estadoBoton==2){
					v.setBackgroundResource(R.color.verde);
					botonAcomp.setBackgroundResource(R.color.gris2);
					//Guardar esta informacion en un fichero
					c.setBlockStatus(1);
				}else{	//Desmarcar: no se bloquea nada y se desmarcan todos los contactos
					v.setBackgroundResource(R.color.gris2);
					for(int i=0;i<contactos.size();i++){
						contactos.get(i).setEstado(0);
					}
					adapter.notifyDataSetChanged();
					c.setBlockStatus(0);
				}
				fm.setConfig(c);
			}
		});
		
		btnall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileManager fm = new FileManager(getApplicationContext());
				Config c = fm.getConfig();
				//Obtengo el estado que tenía el botón anterior a su pulsación
				int estadoBoton = c.getBlockStatus();
				//Cambio el color de fondo del botón para indicar que se va a bloquear todos menos los marcados
				Button botonAcomp = (Button)findViewById(R.id.btnonlythese);
				// Same toggle for mode 2; the two modes exclude each other, so the other button is
				// always greyed out.
				if(estadoBoton==0 || estadoBoton==1){
					v.setBackgroundResource(R.color.verde);
					botonAcomp.setBackgroundResource(R.color.gris2);
					//Guardar esta informacion en un fichero
					c.setBlockStatus(2);
				}else{	//Desmarcar: no se bloquea nada y se desmarcan todos los contactos
					v.setBackgroundResource(R.color.gris2);
					for(int i=0;i<contactos.size();i++){
						contactos.get(i).setEstado(0);
					}
					adapter.notifyDataSetChanged();
					c.setBlockStatus(0);
				}
				fm.setConfig(c);
			}
		});
		
		//Comportamiento del boton de menú
		ImageView botonMenu = (ImageView)findViewById(R.id.botonMenu);
		botonMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The on-screen menu button reuses the hardware MENU key path, which is why
				// onKeyDown accepts a null event for this code.
				onKeyDown(KeyEvent.KEYCODE_MENU, null);
			}
		});
        
        ViewGroup layout = (ViewGroup) findViewById(R.id.laymain);
        ViewTreeObserver treeObserver = layout.getViewTreeObserver();
		
		//Cargar los contactos cuando el layout ya se ha calculado
		ol = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
            	permisoParaCargarContactos();
            	ViewGroup layout = (ViewGroup) findViewById(R.id.laymain);
            	//Quitar el listener para que solo se ejecute una vez
            	ViewTreeObserver treeObserver = layout.getViewTreeObserver();
            	// removeGlobalOnLayoutListener is the pre-API-16 name; isAlive() must be checked
            	// because a dead observer throws on removal.
            	if(ol!=null && treeObserver!=null && treeObserver.isAlive()){	//for (deprecated) Until API 15
            		treeObserver.removeGlobalOnLayoutListener(ol);
            		ol = null;
            	}    
			}
        };
        treeObserver.addOnGlobalLayoutListener(ol);
        
        
        //Al pulsar el aviso de silencio absoluto se abren los ajustes de acceso a No molestar
        TextView avisoAllowMute = (TextView)findViewById(R.id.avisoAllowMute);
        avisoAllowMute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Ventana DND
				Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				startActivityForResult(intent, ON_DO_NOT_DISTURB_CALLBACK_CODE);
			}
		});
    }

    /**
     * Reads phone contacts off the UI thread and marks the ones previously saved as blocked; a
     * cancelled task returns null and leaves the current list untouched.
     */
    private class CargaTelefonosTask extends AsyncTask<Context, Integer, List<Contacto>>{
    	
    	private AnimationDrawable animation = null;
    	
    	@Override
		protected void onProgressUpdate(Integer... values) {
			values[0].intValue();
		}
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				// Any failure while starting the loading animation is ignored; onPostExecute
				// checks for a null animation.
				ImageView pb = (ImageView)findViewById(R.id.loadingx);
				pb.setVisibility(View.VISIBLE);
				pb.setBackgroundResource(R.drawable.loading);
				animation = (AnimationDrawable) pb.getBackground();
				animation.start();
			} catch (Exception e) {
			}
		}
    	@Override
		protected void onPostExecute(List<Contacto> result) {
			if(result!=null){
				//Rellenar la lista. Si en métodos anteriores llega a tener contactos estos se eliminan
				contactos = result;
				adapter = new FilterAdapter(getApplicationContext(), R.layout.filtermenuitem, contactos);
				ListView lv = (ListView) findViewById(R.id.listacont);
				lv.setBackgroundResource(0);	//Para que se mantenga transparente
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Only a non-empty load sets inicializado, so onStop never overwrites the saved
				// block list with an empty one.
				if(contactos.size()>0){	//Se establece a true el flag de inicio
					inicializado = true;
				}else{
					Toast t = Toast.makeText(getApplicationContext(), R.string.cerocontactos, Toast.LENGTH_LONG);
					t.show();
				}
			}
			if(animation!=null)
				animation.stop();
			animation=null;
			LinearLayout lyt = (LinearLayout)findViewById(R.id.loadingContainer);
			if(lyt!=null)
				lyt.setVisibility(View.GONE);
		}

		@Override
		protected List<Contacto> doInBackground(Context... params) {	
			List<Contacto> resultado = getContactos();
			//Verificar si los contactos de este móvil estaban almacenados en la app archivados
			FileManager manager = new FileManager(params[0]);
			List<Contacto> procedentes = manager.getBlockContacts();
			//Marcar los contactos procedentes que se tenían en cuenta para bloquear llamadas
			for(int i=0;i<resultado.size();i++){
				// Matching depends on Contacto.equals, since contains() compares with equals.
				if(procedentes.contains(resultado.get(i))){
					resultado.get(i).setEstado(1);
				}
				if(isCancelled())	//Cancelado el thread
					return null;		//No carga los datos
			}			
			return resultado;
		}
		
		/**
		 * Only contacts with at least one phone number are kept, each with all of its numbers; any
		 * query error returns whatever was collected up to that point.
		 */
		private List<Contacto> getContactos(){
			Cursor cursorContactos = null, cursorPhone = null;
			List<Contacto> contactos = new ArrayList<Contacto>();
			try {
				cursorContactos = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
				while(cursorContactos.moveToNext()){
					//Añadir el contacto
					Contacto c = new Contacto();
					
					//Obtener el nombre del contacto
					String name = cursorContactos.getString(cursorContactos.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					c.setNombre(name);
					
					String contactId = cursorContactos.getString(cursorContactos.getColumnIndex(ContactsContract.Contacts._ID));
					int hasPhone = cursorContactos.getInt(cursorContactos.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					
					if(hasPhone == 1){
						// contactId comes from the same provider, so it is concatenated straight
						// into the selection.
						cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
						while(cursorPhone.moveToNext()){
							String num = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							c.addTelefono(num);
						}
						cursorPhone.close();
						contactos.add(c);
					}	
				}	
				cursorContactos.close();
			} catch (Exception e) {
				if(cursorContactos!=null && !cursorContactos.isClosed())
					cursorContactos.close();
			}
			return contactos;
		}
    }
	
    @Override
    protected void onStop() {
    	//Guardar los contactos seleccionados en la lista, si ha habido inicializacion del mismo
    	if(inicializado){ //Si se ha inicializado la lista (se ha cargado y no se ha dejado contactos cargando) sino no hace falta
	        FileManager manager = new FileManager(getApplicationContext());
	        manager.setBlockContacts(contactos);
	        manager.setBlockNumbers(contactos);
    	}
    	if(cargador!=null)
    		cargador.cancel(true);	//Se detiene la carga de contactos en curso
    	cargador=null;
    	super.onStop();
    }
    
   
    @Override
    protected void onResume() {
		super.onResume();
	    LinearLayout layNot = (LinearLayout)findViewById(R.id.layAvisoAllowMute);
		// The do-not-disturb notice stays visible until policy access is granted; it is rechecked
		// on every resume because the user grants it in system settings.
		if(MapaSoundManager.isMuteAllowed(getApplicationContext())){
			//Ya tengo permiso
			if(layNot!=null)
				layNot.setVisibility(View.GONE);
		}
		else if(layNot!=null){
			layNot.setVisibility(View.VISIBLE);
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				FragmentManager fm = getSupportFragmentManager();
				AutoDialog = new AutoActivateDialog();
				AutoDialog.show(fm, "auto_activate_dialog");
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setFecha(Date fecha, int tipo) {
		if(tipo==0)
			fechaIni = fecha;
		else
			fechaFin = fecha;
		//Actualizar el diálogo de autoactivación
		// Looked up by its tag, since a recreated activity gets the dialog back without this field.
		AutoDialog = (AutoActivateDialog) getSupportFragmentManager().findFragmentByTag("auto_activate_dialog");
		if(AutoDialog!=null && AutoDialog.isAdded()){
			AutoDialog.setFechaIni(fechaIni);
			AutoDialog.setFechaFin(fechaFin);
			AutoDialog.updateTime();
		}
	}
	
	private void permisoParaCargarContactos() {
		//Comprobar y solicitar permiso para leer los contactos cuando las versiones de Android lo requieren - Android Marshmallow - 23 o más
		boolean permisoConcedido = false;
		
		// Runtime permissions exist only from API 23; older versions grant them at install time,
		// so loading starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {	//Comparar si la API es Marshmallow o mayor
			int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
			if(permissionCheck == PackageManager.PERMISSION_GRANTED){
				permisoConcedido = true;
			}else{
				//Solicitar permiso
				ActivityCompat.requestPermissions(JustPhoneCallsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS);
			}
		}else{
			permisoConcedido = true;
		}
		
		// When permission has to be requested, loading continues in onRequestPermissionsResult
		// instead.
		if(permisoConcedido){
			cargador = new CargaTelefonosTask();
			cargador.execute(getApplicationContext());
		}

		//Leer estado del teléfono
		permisoParaTelefono();
	}
	
	private void permisoParaTelefono() {
		//Comprobar y solicitar permiso para leer el estado del teléfono cuando las versiones de Android lo requieren
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {	//Comparar si la API es Marshmallow o mayor
			int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
			if(permissionCheck == PackageManager.PERMISSION_GRANTED){
			}else{
				//Solicitar permiso
				ActivityCompat.requestPermissions(JustPhoneCallsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_TELEFONO);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {

		switch (requestCode) {
			case PERMISSION_TELEFONO: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {
				}
				return;
			}
			case PERMISSION_READ_CONTACTS: {
				// An empty result array means the request was cancelled; the phone-state
				// permission is still requested afterwards.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					//Continuar sincronización de contactos
					cargador = new CargaTelefonosTask();
					cargador.execute(getApplicationContext());
				}
				permisoParaTelefono();
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
