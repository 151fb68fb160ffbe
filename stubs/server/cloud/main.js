// Stand-in for the maker's cloud functions of the online exchange (have / want / sell lists).
//
// Classes (only the master key reaches them directly):
//   Profile   {UID, displayname, city, img, online: Date, paid: Boolean}
//   HaveMonet, WantMonet {idMonet, NameMonet, Pic, Price, Razdel, YearMint, UID, Time: Date,
//                         Certified_TO: Pointer<Profile>}
//   BuyMonet  the same and Comment, Price (whole number), Qulity
// The key parameter the app adds to every call is ignored.

// Coin ids are the app's own ids plus MyCode.IDHelper.GERMANY (600000), the app's block of ids.
const FIRST_COIN_ID = 600000;
const LAST_COIN_ID = 699999;

const MASTER = { useMasterKey: true };

// One chain of promises per key, so that two calls for the same user do not create two rows.
const chains = new Map();
function serialize(key, fn) {
  const prev = chains.get(key) || Promise.resolve();
  const next = prev.then(fn, fn);
  const tail = next.catch(function () {});
  chains.set(key, tail);
  tail.then(function () {
    if (chains.get(key) === tail) chains.delete(key);
  });
  return next;
}

function requireUid(params) {
  const uid = params.UID;
  if (typeof uid !== 'string' || uid.trim() === '') {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'UID is required');
  }
  return uid;
}

function requireCoin(params) {
  const id = params.idMonet;
  if (typeof id !== 'number' || !Number.isInteger(id) || id < FIRST_COIN_ID || id > LAST_COIN_ID) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Unknown coin id: ' + id);
  }
  return id;
}

function text(params, name) {
  const value = params[name];
  if (value === undefined || value === null) return '';
  if (typeof value !== 'string') {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, name + ' must be a string');
  }
  return value;
}

function number(params, name, whole) {
  const value = params[name];
  if (value === undefined || value === null) return 0;
  if (typeof value !== 'number' || !isFinite(value) || (whole && !Number.isInteger(value))) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR,
      name + (whole ? ' must be a whole number' : ' must be a number'));
  }
  return value;
}

// The user's profile, made when it is missing.
function profileFor(uid) {
  return serialize('Profile:' + uid, async function () {
    const query = new Parse.Query('Profile');
    query.equalTo('UID', uid);
    query.ascending('createdAt');
    let profile = await query.first(MASTER);
    if (!profile) {
      profile = new Parse.Object('Profile');
      profile.set('UID', uid);
      profile.set('displayname', '');
      profile.set('city', '');
      profile.set('img', '');
      profile.set('online', new Date());
      await profile.save(null, MASTER);
    }
    return profile;
  });
}

async function isPaid(uid) {
  const query = new Parse.Query('Profile');
  query.equalTo('UID', uid);
  query.equalTo('paid', true);
  return (await query.count(MASTER)) > 0;
}

// The coin's entries, oldest first, each with its profile.
function entriesOf(className, idMonet) {
  const query = new Parse.Query(className);
  query.equalTo('idMonet', idMonet);
  query.include('Certified_TO');
  query.ascending('createdAt');
  query.limit(1000);
  return query.find(MASTER);
}

function countOf(className, idMonet) {
  const query = new Parse.Query(className);
  query.equalTo('idMonet', idMonet);
  return query.count(MASTER);
}

// Stores the user's entry for the coin (one per user; a second add updates it).
async function addEntry(className, fields, uid, idMonet) {
  const profile = await profileFor(uid);
  await serialize(className + ':' + idMonet + ':' + uid, async function () {
    const query = new Parse.Query(className);
    query.equalTo('idMonet', idMonet);
    query.equalTo('UID', uid);
    let entry = await query.first(MASTER);
    if (!entry) entry = new Parse.Object(className);
    entry.set(fields);
    entry.set('idMonet', idMonet);
    entry.set('UID', uid);
    entry.set('Time', new Date());
    entry.set('Certified_TO', profile);
    await entry.save(null, MASTER);
  });
  return entriesOf(className, idMonet);
}

async function delEntry(className, uid, idMonet) {
  await serialize(className + ':' + idMonet + ':' + uid, async function () {
    const query = new Parse.Query(className);
    query.equalTo('idMonet', idMonet);
    query.equalTo('UID', uid);
    query.limit(1000);
    const found = await query.find(MASTER);
    if (found.length > 0) await Parse.Object.destroyAll(found, MASTER);
  });
  return entriesOf(className, idMonet);
}

function haveWantFields(params) {
  return {
    NameMonet: text(params, 'NameMonet'),
    Pic: text(params, 'Pic'),
    Price: number(params, 'Price', false),
    Razdel: text(params, 'Razdel'),
    YearMint: text(params, 'YearMint'),
  };
}

Parse.Cloud.define('UpdateTime', async function (request) {
  const uid = requireUid(request.params);
  const profile = await profileFor(uid);
  profile.set('online', new Date());
  await profile.save(null, MASTER);
  return true;
});

Parse.Cloud.define('GetCountWantHaveBuy', async function (request) {
  const idMonet = requireCoin(request.params);
  const counts = await Promise.all([
    countOf('WantMonet', idMonet), countOf('HaveMonet', idMonet), countOf('BuyMonet', idMonet),
  ]);
  return { want: counts[0], have: counts[1], buy: counts[2] };
});

Parse.Cloud.define('AddHave', async function (request) {
  const p = request.params;
  const uid = requireUid(p);
  const idMonet = requireCoin(p);
  return addEntry('HaveMonet', haveWantFields(p), uid, idMonet);
});

Parse.Cloud.define('AddWant', async function (request) {
  const p = request.params;
  const uid = requireUid(p);
  const idMonet = requireCoin(p);
  return addEntry('WantMonet', haveWantFields(p), uid, idMonet);
});

Parse.Cloud.define('DelHave', async function (request) {
  const uid = requireUid(request.params);
  return delEntry('HaveMonet', uid, requireCoin(request.params));
});

Parse.Cloud.define('DelWant', async function (request) {
  const uid = requireUid(request.params);
  return delEntry('WantMonet', uid, requireCoin(request.params));
});

Parse.Cloud.define('GetHaveMonet', async function (request) {
  return entriesOf('HaveMonet', requireCoin(request.params));
});

Parse.Cloud.define('GetWantMonet', async function (request) {
  return entriesOf('WantMonet', requireCoin(request.params));
});

Parse.Cloud.define('AddBuy', async function (request) {
  const p = request.params;
  const uid = requireUid(p);
  const idMonet = requireCoin(p);
  const fields = {
    NameMonet: text(p, 'NameMonet'),
    Pic: text(p, 'Pic'),
    Razdel: text(p, 'Razdel'),
    YearMint: text(p, 'YearMint'),
    Comment: text(p, 'Comment'),
    Price: number(p, 'Price', true),
    Qulity: number(p, 'Qulity', true),
  };
  // Selling is for paid sellers only, as CheckSubscriptionsSeller tells the app.
  if (!(await isPaid(uid))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'No seller subscription');
  }
  return addEntry('BuyMonet', fields, uid, idMonet);
});

Parse.Cloud.define('DelBuy', async function (request) {
  const uid = requireUid(request.params);
  return delEntry('BuyMonet', uid, requireCoin(request.params));
});

Parse.Cloud.define('GetBuyMonet', async function (request) {
  return entriesOf('BuyMonet', requireCoin(request.params));
});

// A purchase check: true only when the user's profile is marked paid (nothing here marks it).
Parse.Cloud.define('CheckSubscriptionsSeller', async function (request) {
  return isPaid(requireUid(request.params));
});
