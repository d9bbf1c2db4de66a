/*
 * Holds the display data for one button: a type code, a title, a subtitle, an image and a URL. The
 * getters and setters expose that data as plain mutable fields. The static factory builds the
 * fixed set of four header buttons from app resources and from URLs taken from the default
 * Environment.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;

public class ButtonElement  {
	
	/**
	 * The type codes 1 to 4 are the values the factory assigns to tipo, one per header button.
	 */
	public static final int OBTENER_CONSTANCIA = 1;
	public static final int ADHESION_MONOTRIBUTO = 2;
	public static final int INFORMACION_MONOTRIBUTO = 3;
	public static final int MONOTRIBUTO_SOCIAL = 4;
	
	int tipo;
	String titulo,subTitulo;
	Drawable img;
	String url;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getSubTitulo() {
		return subTitulo;
	}
	public void setSubTitulo(String subTitulo) {
		this.subTitulo = subTitulo;
	}
	public Drawable getImg() {
		return img;
	}
	public void setImg(Drawable img) {
		this.img = img;
	}
	
	/**
	 * Create a ButtonElement purely for Display
	 * @param tipo One of the button defined constants
	 * @param img Associated Drawable
	 * @param titulo as User visible Title String
	 * @param subtitulo as User visible Subtitle String
	 * @param url Associated URL
	 */
	public ButtonElement(int tipo, Drawable img, String titulo, String subtitulo, String url){
		// Arguments are stored as given, with no null checks, so empty or null values pass
		// straight to whatever displays the button.
		this.tipo = tipo;
		this.titulo = titulo;
		this.subTitulo = subtitulo;
		this.img = img;
		this.url = url;
	}

	/**
	 * Builds a fresh array on every call, in a fixed order. The URLs are read from
	 * Environment.getDefaultInstance() at call time, so a later call reflects the environment
	 * current then. Only MONOTRIBUTO_SOCIAL gets a non-empty title; the other three pass "" and
	 * carry their text in the subtitle. It also reuses the description icon of OBTENER_CONSTANCIA.
	 */
	public static ButtonElement[] getHeatherItems(Context ctx)
	{
		ButtonElement[] data = {
				new ButtonElement(OBTENER_CONSTANCIA,
						ctx.getDrawable(R.drawable.ic_description_white_48dp), "", ctx.getString(R.string.ver_constancia_de_inscripcion),
						Environment.getDefaultInstance().getConstanciaInscripcion()),

				new ButtonElement(ADHESION_MONOTRIBUTO,
						ctx.getDrawable(R.drawable.ic_person_add_white_48dp), "", ctx.getString(R.string.adhesion_al_monotributo),
						Environment.getDefaultInstance().getMonotributoAdhesionURL()),

				new ButtonElement(INFORMACION_MONOTRIBUTO,
						ctx.getDrawable(R.drawable.ic_desktop_mac_white_48dp), "", ctx.getString(R.string.micrositio_monotributo),
						Environment.getDefaultInstance().getMonotributoMicrositeURL()),

                new ButtonElement(MONOTRIBUTO_SOCIAL,
                        ctx.getDrawable(R.drawable.ic_description_white_48dp), ctx.getString(R.string.ver_monotributo_social_title)
                        , ctx.getString(R.string.ver_monotributo_social_subtitle),
                        Environment.getDefaultInstance().getMonotributoSocialCredencialURL())
		};
		return data;
	}

	
}
