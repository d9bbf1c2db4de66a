/*
 * Wraps one VencimientoMonotributo with a changeable id to make a row for the due-date adapter,
 * which reads only the wrapped entry. The Context argument is not kept.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments.vencimientos;

import android.content.Context;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.VencimientoMonotributo;

public class VencimientoMonotributoListItem
{

	private long mId;
	private final VencimientoMonotributo mVencimientoMonotributo;

	public VencimientoMonotributoListItem(Context context, long id, VencimientoMonotributo vencimientoMonotributo) {
		this.mId = id;
		this.mVencimientoMonotributo = vencimientoMonotributo;
	}

	public VencimientoMonotributo getVencimientoMonotributo()
	{
		return this.mVencimientoMonotributo;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}
}
