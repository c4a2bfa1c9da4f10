/*
 * Turns rows of a database cursor into objects by reflection. Each column name is matched to a
 * field of the target class or its superclasses, and the column is read with the getter that fits
 * the field's type. A String target skips reflection and takes the first column of each row.
 */
package com.quarinia.dingding.util;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ORM {
	/**
	 * cursor转bean<br/>
	 * 依赖：{@link Field}
	 * @param <T>
	 * <ul>
	 * <li>{@link Cursor}转成ObjectList{@link ArrayList}</li>
	 * </ul>
	 */
	public static <T> ArrayList<T> cursorToBeans(Cursor cursor,Class<T> cls) {
		ArrayList<T> lists = new ArrayList<T>();
		if (cursor != null && cursor.getCount() > 0) {
			Field[] fields = getDeclaredField(cls);
			String[] cols = cursor.getColumnNames();
			try {
				// moveToNext starts from the cursor's current position, so a fresh cursor is read
				// from its first row. The cursor is left open for the caller.
				while (cursor.moveToNext()) {
					if (cls == String.class) {
						lists.add((T) cursor.getString(0));
					} else {
						// Needs an accessible no-argument constructor. If creating the object or
						// writing a field throws one of the caught exceptions, it is printed and
						// the rows built so far are returned.
						T obj = cls.newInstance();
						for (String col : cols) {
							// Columns with no field of the same name are skipped.
							Field f = findFieldByName(fields, col);
							if (f != null) {
								f.setAccessible(true);
								f.set(obj, getValueByField(cursor, col, f));
							}
						}
						lists.add(obj);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}


	/**
	 * 获取字段对应值
	 * @param c
	 * @param name
	 * @param field
	 * @return
	 */
	private static Object getValueByField(Cursor c, String name, Field field) {
		int index = c.getColumnIndex(name);
		Object obj = null;
		if (index != -1) {
			// Only String, int, long, double, float and short fields, boxed or primitive, get a
			// value. Any other type yields null, which Field.set accepts only on a reference-typed
			// field.
			Class<?> type = field.getType();
			if (type == String.class) {
				obj = c.getString(index);
			} else if (type == int.class || type == Integer.class ) {
				obj = c.getInt(index);
			} else if (type == Long.class || type == long.class) {
				obj = c.getLong(index);
			} else if (type == Double.class || type == double.class) {
				obj = c.getDouble(index);
			} else if (type == Float.class || type == float.class) {
				obj = c.getFloat(index);
			} else if (type == Short.class || type == short.class) {
				obj = c.getShort(index);
			}
		}
		return obj;
	}

	private static Field findFieldByName(Field[] fields, String name) {
		// Returns the first match. Subclass fields come before superclass ones, so a subclass
		// field wins over a parent field with the same name.
		for(Field f:fields){
			if(f.getName().equals(name)){
				return f;
			}
		}
		return null;
	}
	
	
	/**
	 * 获取子类、父类所有Field
	 *{@link Field}
	 * @param clazz
	 * @return
	 */
	public static Field[] getDeclaredField(Class clazz) {
		Field[] field;
		// 遍历父类取得全部字段
		field = clazz.getDeclaredFields();
		Class superClass = clazz.getSuperclass();
		// Appends each superclass's declared fields after those gathered so far, walking up until
		// Object, whose fields are left out.
		while (superClass != Object.class) {
			try {
				Field[] nfield = superClass.getDeclaredFields();
				Field[] finalField = new Field[field.length + nfield.length];
				System.arraycopy(field, 0, finalField, 0, field.length);
				System
						.arraycopy(nfield, 0, finalField, field.length,
								nfield.length);
				field = finalField;
			} catch (Exception e) {
				e.printStackTrace();
			}
			superClass = superClass.getSuperclass();
		}
		return field;
	}


}
