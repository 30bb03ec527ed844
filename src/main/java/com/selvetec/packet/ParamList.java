package com.selvetec.packet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The parameters of one record: count byte, then each parameter. */
public class ParamList {
	private final List<Param> params = new ArrayList<Param>();

	public void add(Param param) {
		params.add(param);
	}

	public int size() {
		return params.size();
	}

	void write(ByteArrayOutputStream out) {
		out.write(params.size());
		for (Param p : params)
			p.write(out);
	}
}
