/*
 * Process-wide registry that maps int ids and string names to PlatformInterface handlers, plus the
 * outbound path that wraps a callback id or name and a data string as JSON and sends it to the
 * CallScriptFunc method of Unity's GameMain object. Instance lazily creates the single object
 * under a class lock. Lookups by id and by name use separate maps, so a handler registered one way
 * is not found the other way.
 */
package com.obvifen.x3dgame.lib;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterfaceManager {    
	private static PlatformInterfaceManager m_instance = null;  
	private HashMap<Integer, PlatformInterface> m_platformfuncMap = null;
	private HashMap<String, PlatformInterface> m_platformfuncMapByString = null;
	private PlatformInterfaceManager()
	{
		m_platformfuncMap = new HashMap<Integer, PlatformInterface>();
		m_platformfuncMapByString = new HashMap<String, PlatformInterface>();
	}
	public static PlatformInterfaceManager Instance()
	{
		synchronized (PlatformInterfaceManager.class) {  
			if(m_instance == null)
			{
				m_instance = new PlatformInterfaceManager();
			}
			return m_instance; 
		}
	}
	public String CallPlatformFunc(int id, String msg, int parameter)
	{
		PlatformInterface platformFunc = m_platformfuncMap.get(id);
		if (platformFunc != null)
		{
			return platformFunc.PlatformFunc(msg,parameter);
		}
		// An unregistered id yields an empty string, not null.
		return "";
	}
	public String  CallPlatformFuncByString(String name, String msg, int parameter)
	{
		PlatformInterface platformFunc = m_platformfuncMapByString.get(name);
		if (platformFunc != null)
		{
			return platformFunc.PlatformFunc(msg,parameter);
		}
		return "";
	}
	public void CallScriptFunc(int callback, String data)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("callback", callback);
			// JSONObject.put removes the key when the value is null, so null data sends only the
			// callback field; a JSONException aborts the send and is only printed.
			jsonObject.put("data", data);
			UnityPlayer.UnitySendMessage("GameMain", "CallScriptFunc", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void CallScriptFuncByString(String callbackName, String data)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("callback", callbackName);
			jsonObject.put("data", data);
			UnityPlayer.UnitySendMessage("GameMain", "CallScriptFunc", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void RegistPlatformFunc(int id, PlatformInterface func)
	{
		// Registering an existing id silently replaces its handler, unlike the by-name variant.
		m_platformfuncMap.put(id, func);
	}
	public void RegistPlatformFuncByString(String name, PlatformInterface func)
	{
		// A duplicate name keeps the first handler and the new one is logged and dropped, so a
		// handler must be unregistered before it can be replaced.
		if(m_platformfuncMapByString.containsKey(name))
		{
			Log.e("PlatformInterfacce", "RegistPlatformFunc error, the same key : " + name + " has exit !");
		}
		else
		{
			m_platformfuncMapByString.put(name, func);
		}
	}
	public void UnregistPlatformFunc(int id)
	{
		m_platformfuncMap.remove(id);
	}
	public void UnregistPlatformFuncByString(String name)
	{
		m_platformfuncMapByString.remove(name);
	}
}
