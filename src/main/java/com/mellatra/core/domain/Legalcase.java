package com.mellatra.core.domain;

import com.mellatra.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A legal-aid case as the server sends it. status is a set of bits: 4 waiting for audit, 16
 * approved, 32 not approved, 64 auction, 128 assignment, 256 lawyer chosen, 512 in processing,
 * 1024 processed, 2048 complete and not rated, 4096 complete and rated.
 */
public class Legalcase {
	private long id;
	private long userid;
	private String title;
	private String caseNo;
	private String plaintiff;
	private String plaintiff_telephone;
	private String defendant;
	private String defendant_telephone;
	private String descriptions;
	private String remarks;
	private int status;
	private Long ownerLawyerid;
	private Date updated;
	private List<Lawyer> lawyers = new ArrayList<Lawyer>();

	public static Legalcase fromJson(String json) {
		return JsonUtils.fromJson(json, Legalcase.class);
	}

	public long getId() {
		return id;
	}

	public long getUserid() {
		return userid;
	}

	public String getTitle() {
		return title;
	}

	public String getCaseNo() {
		return caseNo;
	}

	public String getPlaintiff() {
		return plaintiff;
	}

	public String getPlaintiff_telephone() {
		return plaintiff_telephone;
	}

	public String getDefendant() {
		return defendant;
	}

	public String getDefendant_telephone() {
		return defendant_telephone;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public String getRemarks() {
		return remarks;
	}

	public int getStatus() {
		return status;
	}

	/** The lawyer who won the case; null until one is chosen. */
	public Long getOwnerLawyerid() {
		return ownerLawyerid;
	}

	public Date getUpdated() {
		return updated;
	}

	public List<Lawyer> getLawyers() {
		return lawyers;
	}
}
